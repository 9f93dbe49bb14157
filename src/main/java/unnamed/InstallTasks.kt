package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Download (BackgroundAction 9): the release's image files into the image store, then the confirmations. */
class PairTask(
    @JvmField val viewModel: UploadViewModel,
    @JvmField val request: DownloadRequest,
    completion: kotlin.coroutines.Continuation<*>?,
    @JvmField val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val vm = viewModel
        vm.update { it.copy(phase = FlashPhase.DOWNLOADING, downloadedBytes = 0L) }
        vm.attempt {
            val download = FileDownloadCoroutine(vm.clientHelper!!, request, ProgressListener(vm, request, 15.toByte()), null)
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.IO, download as suspend CoroutineScope.() -> Any?)
            vm.phase(FlashPhase.CONFIRM)
        }
    }
}
