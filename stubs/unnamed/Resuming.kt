// Stand-in for a resumable byte transfer, written as the hand-made state machine ResumeContinuation belongs to.
package unnamed

import java.io.ByteArrayOutputStream
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.channels.ReceiveChannel

/** Bytes arriving in chunks. */
class ByteSource(private val chunks: ReceiveChannel<ByteArray>) {
    /** Suspends until the next chunk; null when the source has ended. */
    fun read(continuation: Continuation): Any? = callSuspend(continuation) { chunks.receiveCatching().getOrNull() }
}

/** What a transfer from [source] has received so far. */
class ResumeOwner(@JvmField val source: ByteSource) {
    @JvmField
    val received = ByteArrayOutputStream()
}

object ResumeSupport {
    /**
     * suspend fun resume(owner, position): Long. Continues a transfer that holds [position] bytes: reads the
     * owner's source to its end and returns the total held. A position other than what the owner holds is refused.
     */
    @JvmStatic
    fun resume(owner: ResumeOwner?, position: Long, continuation: Continuation): Any? {
        val frame = if (continuation is ResumeContinuation && (continuation.state and Int.MIN_VALUE) != 0) {
            continuation.state -= Int.MIN_VALUE
            continuation
        } else {
            ResumeContinuation(continuation)
        }
        when (frame.state) {
            0 -> {
                check(owner!!.received.size().toLong() == position) { "Cannot resume at $position" }
                frame.owner = owner
                frame.source = owner.source
                frame.state = 1
            }
            1 -> {
                ResultChecks.throwOnFailure(frame.storedResult)
                val chunk = frame.storedResult ?: return frame.owner.received.size().toLong()
                frame.owner.received.write(chunk as ByteArray)
            }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        while (true) {
            val chunk = frame.source.read(frame)
            if (chunk === COROUTINE_SUSPENDED) return chunk
            if (chunk == null) return frame.owner.received.size().toLong()
            frame.owner.received.write(chunk as ByteArray)
        }
    }
}
