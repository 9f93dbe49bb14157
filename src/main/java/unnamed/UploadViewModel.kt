package unnamed

import android.content.Context
import android.hardware.usb.UsbManager
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** MultiTaskLambda's device check runs on the install view model under this name. */
typealias DeviceSupportViewModel = UploadViewModel

/**
 * The install section's view model: the device check (MultiTaskLambda 6) and the install controller
 * whose connect, download, flash, confirmed and reset BackgroundAction kinds 6 to 12 run.
 */
class UploadViewModel : BaseViewModel(), FlashController {
    @JvmField
    val state = MutableStateFlow(FlashState())

    @JvmField
    var manifestSource = DeviceManifestSource()

    @JvmField
    var imageManifestSource = ImageManifestSource()

    /** The USB role of PhoneDataRepository: fastboot phones, permission, reconnects and sideload. */
    @JvmField
    var usb: PhoneDataRepository? = null

    /** The image store the downloads go to and the flash plan reads from. */
    @JvmField
    var clientHelper: ClientHelper? = null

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

    fun downloaded(bytes: Long) = update { it.copy(downloadedBytes = bytes) }

    /** Runs a step of the flow; a failure ends it in ERROR, with the code space when the disk lacks room. */
    suspend fun attempt(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: InsufficientSpaceException) {
            fail("space", e.message)
        } catch (e: Exception) {
            fail(null, e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Shows what the flash plan run is at: a prompt to confirm on the phone (awaited through
     * [updateJob]), a wait for the phone, or the running step.
     */
    fun show(run: Coordinator) {
        val prompt = run.prompt
        updateJob = if (prompt == null) null else updateJob?.takeUnless { it.isCompleted }
            ?: CompletableDeferred<Unit>().apply { invokeOnCompletion { if (it == null) run.confirmed() } }
        val step = run.step
        val phase = when {
            prompt == "unlock" || prompt == "lock" || prompt == "unlock_critical" -> FlashPhase.CONFIRM_ON_PHONE
            prompt != null -> FlashPhase.PROMPT
            run.waitingFor == "fastboot" -> FlashPhase.RECONNECTING
            run.waitingFor == "sideload" -> FlashPhase.SIDELOAD_WAIT
            step?.title?.startsWith("sideload") == true -> FlashPhase.SIDELOADING
            else -> FlashPhase.FLASHING
        }
        update { it.copy(phase = phase, prompt = prompt, step = step, sideloadMode = run.unauthorized) }
    }

    /**
     * After the device check (MultiTaskLambda 6): the signed image manifest, checked, and this
     * phone's release in it for the install instructions.
     */
    suspend fun load() = attempt {
        val images = imageManifestSource.fetchVerified()
        update { it.copy(images = images, release = it.release ?: releaseFor(images, it.device?.product)) }
    }

    /** Again and Retry: stops the flow and starts over from IDLE with this phone's release. */
    fun refresh() {
        collectJob?.cancel(null)
        collectJob = null
        updateJob?.cancel(null)
        updateJob = null
        fastbootClient = null
        usb?.closeStream()
        update { FlashState(it.loading, it.manifest, it.device, release = releaseFor(it.images, it.device?.product), images = it.images) }
    }

    override fun onCleared() = refresh()

    companion object {
        /** The install view model of the app: USB through [context]'s UsbManager, images in its cache. */
        @JvmStatic
        fun create(context: Context) = UploadViewModel().apply {
            usb = PhoneDataRepository().apply {
                owner = context.getSystemService(UsbManager::class.java)
                holder = context
            }
            clientHelper = ClientHelper(File(context.cacheDir, "images"))
        }

        @JvmStatic
        fun releaseFor(images: ImageManifest?, product: String?): DownloadRequest? =
            images?.releases?.firstOrNull { (it as DownloadRequest).product == product } as DownloadRequest?
    }
}
