package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Connect (BackgroundAction 6): the first fastboot phone on USB, with permission, and its release. */
class UploadViewModelTask(
    @JvmField val viewModel: UploadViewModel,
    completion: kotlin.coroutines.Continuation<*>?,
    @JvmField val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val vm = viewModel
        vm.update { FlashState(it.loading, it.manifest, it.device, FlashPhase.CONNECTING, it.release, images = it.images) }
        vm.attempt {
            val usb = vm.usb!!
            val phone = usb.listFastbootDevices().firstOrNull() ?: return@attempt vm.fail("no_device", null)
            val client = usb.connectFastboot(phone)!!
            val product = client.getVariable("product")
            // The release comes from the signed image manifest, checked once.
            val images = vm.state.value.images ?: vm.imageManifestSource.fetchVerified()
            vm.update { it.copy(images = images) }
            val release = UploadViewModel.releaseFor(images, product)
            if (release == null) {
                usb.closeStream()
                return@attempt vm.fail("unsupported", product)
            }
            vm.fastbootClient = client
            vm.update { it.copy(phase = FlashPhase.READY, release = release) }
        }
    }
}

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

/** Flash (BackgroundAction 10): the release's steps run on the connected phone, with the user's confirmations. */
class TripleTask(
    @JvmField val viewModel: UploadViewModel,
    @JvmField val request: DownloadRequest,
    @JvmField val client: FastbootClient,
    completion: kotlin.coroutines.Continuation<*>?,
    @JvmField val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val vm = viewModel
        vm.update { it.copy(phase = FlashPhase.FLASHING, step = null, prompt = null) }
        vm.attempt {
            val run = Coordinator(vm.usb!!, vm.clientHelper, request)
            run.listener = Runnable { vm.show(run) }
            val runner = PhoneDataRepository()
            runner.owner = request
            runner.kind = run
            runner.executeSteps(client)
            vm.updateJob = null
            vm.phase(FlashPhase.DONE)
        }
    }
}
