package unnamed

import java.io.RandomAccessFile
import kotlinx.coroutines.CompletableDeferred

// The install controller's side of a flash plan run (PhoneDataRepository.executeSteps, with the
// release in owner and this in kind): it holds the image store (primary) and the release being
// installed (secondary), asks the user on the install screen, and waits for the phone through
// device, PhoneDataRepository's USB role. listener hears of each change of what the screen shows:
// the step, the prompt waiting for confirmed(), the wait for the phone.
class Coordinator(@JvmField val device: PhoneDataRepository, @JvmField val primary: Any?, @JvmField val secondary: Any?) {
    @Volatile
    @JvmField
    var step: StepProgress? = null

    @Volatile
    @JvmField
    var prompt: String? = null

    // "fastboot" or "sideload" while the phone is awaited.
    @Volatile
    @JvmField
    var waitingFor: String? = null

    // Set when the recovery asked for authorization instead of answering.
    @Volatile
    @JvmField
    var unauthorized = false

    @JvmField
    var listener: Runnable? = null

    @JvmField
    var timeoutMillis = 180_000L

    private var answer: CompletableDeferred<Unit>? = null

    // The user did what the prompt asked.
    fun confirmed() {
        answer?.complete(Unit)
    }

    fun onProgress(progress: StepProgress) {
        step = progress
        listener?.run()
    }

    private suspend fun ask(prompt: String) {
        val answer = CompletableDeferred<Unit>()
        this.answer = answer
        this.prompt = prompt
        listener?.run()
        try {
            answer.await()
        } finally {
            this.prompt = null
        }
    }

    suspend fun showPrompt(message: String) = ask(message)

    // The user confirms the unlock or lock on the phone, which then reboots.
    suspend fun awaitReboot(action: String) = ask(action)

    suspend fun reconnect(serial: String): FastbootClient = waitFor("fastboot") { device.waitForFastbootDevice(serial, timeoutMillis)!! }

    // With wipe, the user formats the data in the recovery first.
    suspend fun openSideload(serial: String, wipe: Boolean): AdbSideloader {
        if (wipe) ask("format_data")
        unauthorized = false
        return waitFor("sideload") {
            device.waitForSideloadDevice(serial, {
                unauthorized = true
                listener?.run()
            }, timeoutMillis)
        }
    }

    private suspend fun <T> waitFor(what: String, wait: suspend () -> T): T {
        waitingFor = what
        listener?.run()
        try {
            return wait()
        } finally {
            waitingFor = null
        }
    }
}

// A running step: its number from 1, the number of steps, a title, and the bytes done of total;
// each report goes to the coordinator.
class StepProgress(@JvmField val runner: PhoneDataRepository, index: Int, step: FlashStep) {
    @JvmField
    val index = index + 1

    @JvmField
    val count = (runner.owner as DownloadRequest).steps.size

    @JvmField
    val title = listOfNotNull(step.type, step.partition ?: step.file).joinToString(" ")

    @JvmField
    var done = 0L

    @JvmField
    var total = 0L

    fun report(done: Long, total: Long) {
        this.done = done
        this.total = total
        (runner.kind as Coordinator).onProgress(this)
    }
}

// The blocks of a sideloaded image, read from the coordinator's image store.
class ImageChunkSource(@JvmField val runner: PhoneDataRepository, @JvmField val image: ImageFile) : BlockSource {
    override fun invoke(offset: Long, buffer: ByteArray, count: Int) {
        val coordinator = runner.kind as Coordinator
        val file = (coordinator.primary as ClientHelper).getFileFor(coordinator.secondary as DownloadRequest, image)
        RandomAccessFile(file, "r").use {
            it.seek(offset)
            it.readFully(buffer, 0, count)
        }
    }
}
