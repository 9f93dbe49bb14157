// Stand-ins for the Compose runtime's frame-clock parts (frame batching, frame callbacks, the fallback clock, the latch)
// under the first commit's names.
package unnamed

import android.view.Choreographer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Frame callbacks queued for the next frame of [choreographer], which runs them all with one posted callback. */
class FrameCallbackState(@JvmField val choreographer: Choreographer) {
    @JvmField
    val lock = Any()

    @JvmField
    val callbacks = ArrayList<Choreographer.FrameCallback>()

    @JvmField
    var scheduled = false

    @JvmField
    val callback = Choreographer.FrameCallback { frameTimeNanos ->
        val due = synchronized(lock) {
            scheduled = false
            ArrayList(callbacks).also { callbacks.clear() }
        }
        due.forEach { it.doFrame(frameTimeNanos) }
    }
}

/** Resumes [continuation] with what [owner] makes of the frame time. */
open class FrameCallback : Choreographer.FrameCallback {
    @JvmField
    var continuation: CancellableContinuation? = null

    @JvmField
    var owner: FlowCollector2? = null

    override fun doFrame(frameTimeNanos: Long) {
        continuation!!.resumeWith(runCatching { owner!!.invoke(frameTimeNanos) })
    }
}

class TransformInput : FrameCallback()

/** A scope frame work runs in. */
interface Scope : kotlinx.coroutines.CoroutineScope

/** A clock without a display: a frame comes [frameMillis] after it is asked for. */
class TransformConfig(@JvmField val frameMillis: Long) {
    /** Delivers one frame to [input] in [scope]; the job returned cancels it. */
    fun transform(input: TransformInput, scope: Scope): Job = scope.launch {
        delay(frameMillis)
        input.doFrame(System.nanoTime())
    }
}

/** Closed until [open]; [awaiters] are the continuations waiting for it. */
class Latch {
    @JvmField
    val lock = Any()

    @JvmField
    var isOpen = false

    @JvmField
    var awaiters = ArrayList<Any?>()

    fun open() {
        val waiting = synchronized(lock) {
            isOpen = true
            awaiters.also { awaiters = ArrayList() }
        }
        waiting.forEach { (it as Continuation).resumeWith(Result.success(Unit)) }
    }
}
