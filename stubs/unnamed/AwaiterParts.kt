// Stands in for Compose and coroutine runtime internals (mutable vector, frame awaiter, int ref, run-once disposable handle, small lambdas) for JmapRepository's awaiter-registry role.
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.DisposableHandle

/** A growable vector: items [content], [size]. */
class MutableVector {
    @JvmField
    var content: Array<Any?> = arrayOfNulls(16)

    @JvmField
    var size = 0

    fun add(item: Any?) {
        if (size == content.size) content = content.copyOf(size * 2)
        content[size++] = item
    }

    fun clear() {
        content.fill(null, 0, size)
        size = 0
    }

    fun get(index: Int): Any? = content[index]

    fun remove(item: Any?) {
        val index = content.indexOf(item)
        if (index in 0 until size) {
            System.arraycopy(content, index + 1, content, index, size - index - 1)
            content[--size] = null
        }
    }
}

/** Something waiting for a frame; fail() fails it. */
fun interface FrameAwaiter {
    fun fail(failure: Throwable)
}

class IntRef {
    @JvmField
    var element = 0
}

/** Drops [awaiter] from the [registry] unless its generation moved on since [generation] was taken. */
class AwaiterRemoval(private val kind: Byte) : () -> Unit {
    @JvmField
    var awaiter: Any? = null

    @JvmField
    var registry: Any? = null

    @JvmField
    var generation: Any? = null

    override fun invoke() {
        val registry = this.registry as JmapRepository
        synchronized(registry.primary as Any) {
            if ((((registry.secondary as AtomicInteger).get() ushr 27) and 0xf) == (generation as IntRef).element) {
                (registry.tertiary as MutableVector).remove(awaiter)
            }
        }
    }
}

/** A handle that runs [action] on its first dispose; [disposed] marks it done. */
class DisposeOnceHandle(private val kind: Byte) : DisposableHandle {
    @JvmField
    var action: Any? = null

    @JvmField
    var disposed: Any? = null

    override fun dispose() {
        if ((disposed as AtomicInteger).compareAndSet(0, 1)) (action as () -> Unit)()
    }
}
