// Stands in for Compose input internals (pointer changes and events, layout coordinates, motion event bridge) and Kotlin regex internals for PhotoUploadClient's pointer and regex roles.
package unnamed

import java.util.regex.Matcher

/** A pointer's state: whether it is down and where (x and y packed as in LongResult). */
class PointerChange @JvmOverloads constructor(@JvmField val pressed: Boolean = false, @JvmField val position: Long = 0) {
    private var consumed = false

    fun isConsumed(): Boolean = consumed

    fun consume() {
        consumed = true
    }
}

class HandledFlag {
    @JvmField
    var value = false
}

class PointerEventBatch(@JvmField val changes: List<Any?>, @JvmField val handledFlag: HandledFlag? = null)

/** A touch handler; [passThrough] lets handled events go on to others. */
class PointerFilter(@JvmField val passThrough: Boolean, val onTouch: (PointerEventBatch) -> Boolean)

fun interface LayoutPosition {
    fun toRootOffset(offset: Long): Long
}

enum class DispatchState { Dispatching, NotDispatching }

/** Hands an event to the filter and records in [owner] whether it took it. */
class PointerDispatchCallback(private val kind: Int) : (PointerEventBatch) -> Unit {
    var owner: PhotoUploadClient? = null
    var filter: PointerFilter? = null

    override fun invoke(event: PointerEventBatch) {
        owner!!.auth = if (filter!!.onTouch(event)) DispatchState.Dispatching else DispatchState.NotDispatching
    }
}

/** Hands a cancelling event to the filter. */
class CancelPointerCallback(private val kind: Int) : (PointerEventBatch) -> Unit {
    var filter: PointerFilter? = null

    override fun invoke(event: PointerEventBatch) {
        filter!!.onTouch(event)
    }
}

object MotionEventBridge {
    /** Hands [event], placed at [offset] in the root, to [callback]; [cancel] marks a cancelling event. */
    fun dispatch(event: PointerEventBatch, offset: Long, callback: (PointerEventBatch) -> Unit, cancel: Boolean) = callback(event)
}

/** A match's groups (see GroupList). */
class GroupCollection(private val kind: Int) {
    var owner: PhotoUploadClient? = null
}

/** The groups of [owner]'s match; an unmatched group is "". */
class GroupList(private val kind: Int) : AbstractList<String>() {
    var owner: PhotoUploadClient? = null

    private val matcher: Matcher get() = owner!!.factory as Matcher

    override val size: Int get() = matcher.groupCount() + 1

    override fun get(index: Int): String = matcher.group(index) ?: ""
}
