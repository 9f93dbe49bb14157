// Stands in for Compose and coroutine runtime internals under short names (atomic counter, mutable vector, frame awaiter, disposable handle, int ref, small lambdas) for JmapRepository's awaiter-registry role.
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.DisposableHandle

typealias uh = DisposableHandle

/** A growable vector: items [a], size [b]. */
class mt0 {
    @JvmField
    var a: Array<Any?> = arrayOfNulls(16)

    @JvmField
    var b = 0

    fun a(item: Any?) {
        if (b == a.size) a = a.copyOf(b * 2)
        a[b++] = item
    }

    fun d() {
        a.fill(null, 0, b)
        b = 0
    }

    fun g(index: Int): Any? = a[index]

    fun remove(item: Any?) {
        val index = a.indexOf(item)
        if (index in 0 until b) {
            System.arraycopy(a, index + 1, a, index, b - index - 1)
            a[--b] = null
        }
    }
}

/** Something waiting for a frame; b() fails it. */
fun interface fc {
    fun b(failure: Throwable)
}

class s81 {
    @JvmField
    var e = 0
}

/** Drops awaiter [f] from the registry [g] unless its generation moved on since [h] was taken. */
class ec(private val kind: Byte) : () -> Unit {
    @JvmField
    var f: Any? = null

    @JvmField
    var g: Any? = null

    @JvmField
    var h: Any? = null

    override fun invoke() {
        val registry = g as JmapRepository
        synchronized(registry.primary as Any) {
            if ((((registry.secondary as AtomicInteger).get() ushr 27) and 0xf) == (h as s81).e) {
                (registry.tertiary as mt0).remove(f)
            }
        }
    }
}

/** A handle that runs [f] on its first dispose; [g] marks it done. */
class le0(private val kind: Byte) : DisposableHandle {
    @JvmField
    var f: Any? = null

    @JvmField
    var g: Any? = null

    override fun dispose() {
        if ((g as AtomicInteger).compareAndSet(0, 1)) (f as () -> Unit)()
    }
}
