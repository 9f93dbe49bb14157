package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** MultiTaskLambda's device check runs on the install view model under this name. */
typealias DeviceSupportViewModel = UploadViewModel

/**
 * The install section's view model: the device manifest check (MultiTaskLambda 6) and the install
 * controller whose connect, download, flash, confirmed and reset BackgroundAction kinds 6 to 12 run.
 */
class UploadViewModel : BaseViewModel(), FlashController {
    @JvmField
    val state = MutableStateFlow(FlashState())

    @JvmField
    var manifestSource = DeviceManifestSource()

    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The running connect, download or flash. */
    @JvmField
    var collectJob: Job? = null

    /** Completed by the Confirmed and Done buttons while the flow waits on the phone. */
    @JvmField
    var updateJob: CompletableDeferred<Unit>? = null

    @JvmField
    var fastbootClient: FastbootClient? = null

    fun update(transform: (FlashState) -> FlashState) = state.update(transform)

    fun phase(phase: FlashPhase) = update { it.copy(phase = phase) }

    fun fail(code: String?, detail: String?) = update { it.copy(phase = FlashPhase.ERROR, errorCode = code, errorDetail = detail) }

    /** Shows [phase] with [prompt] and waits until the user says it is done on the phone. */
    suspend fun awaitConfirmation(phase: FlashPhase, prompt: String?) {
        val confirmation = CompletableDeferred<Unit>()
        updateJob = confirmation
        update { it.copy(phase = phase, prompt = prompt) }
        confirmation.await()
        updateJob = null
    }

    /** Again and Retry: stops the flow and starts over from IDLE, keeping the device check. */
    fun refresh() {
        collectJob?.cancel(null)
        collectJob = null
        updateJob?.cancel(null)
        updateJob = null
        fastbootClient = null
        update { FlashState(it.loading, it.manifest, it.release) }
    }

    override fun onCleared() {
        refresh()
        scope.coroutineContext[Job]?.cancel(null)
    }
}
