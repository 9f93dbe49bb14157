// Stand-in for the lifecycle dispatch and priority dispatch internals that PhoneDataRepository's dispatch roles use.
package unnamed

import java.util.concurrent.atomic.AtomicReference

enum class LifecycleEvent { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY }

// Keeps the last lifecycle event handed to it.
class StateRegistry {
    @JvmField
    var lastEvent: LifecycleEvent? = null

    fun handleLifecycleEvent(event: LifecycleEvent) {
        lastEvent = event
    }
}

// Hands its event to the registry once, however often it runs.
class DispatchTask : Runnable {
    lateinit var registry: StateRegistry
    lateinit var event: LifecycleEvent

    @JvmField
    var wasExecuted = false

    override fun run() {
        if (!wasExecuted) {
            registry.handleLifecycleEvent(event)
            wasExecuted = true
        }
    }
}

interface PriorityObserver

interface ResultCallback

class DispatchResult

class PendingCallback(@JvmField val kind: Byte) {
    @JvmField
    var callback: ResultCallback? = null
}

// Observers by priority (0 or 1); once completed (state -1) it holds the result.
class PriorityDispatcher {
    @JvmField
    var state = 0

    @JvmField
    var result: DispatchResult? = null

    @JvmField
    val events = AtomicReference<Any?>()

    @JvmField
    val observers = Array(2) { ArrayList<PriorityObserver>() }

    fun subscribe(owner: Any?, observer: PriorityObserver, priority: Int) {
        observers[priority].add(observer)
    }

    // Drops the observers before the result is set.
    fun prepare() {
        observers.forEach { it.clear() }
    }
}

// The value a composition reads; isEffective compares it with the holder.
class ObservableValue {
    @JvmField
    var value: Any? = null
}

object Failures {
    @JvmStatic
    fun reject(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun abort(message: String): Nothing = throw IllegalStateException(message)
}
