// Stand-ins for Compose UI's focus internals under the first commit's names: focus states, targets and event
// listeners in modifier chains, the owner's focus root, the scatter set an invalidation pass sweeps, and the
// owner's queue of actions run once changes are applied.
package unnamed

/** Stands in for FocusState. */
enum class LifecycleState { Active, ActiveParent, Captured, Inactive }

/** Stands in for FocusEventModifierNode. */
interface LifecycleListener {
    fun onStateChanged(state: LifecycleState)
}

/** Stands in for FocusTargetNode: its link in a layout node's chain and its focus state. */
class DelegatableNode(@JvmField val chainLink: NodeChainLink) {
    @JvmField var attached = true
    @JvmField var canFocus = true
    @JvmField var state = LifecycleState.Inactive

    fun getLifecycleState() = state

    /** Reads the focus properties again: a target that can no longer take focus loses it. */
    fun resetVisitor() {
        if (!canFocus) state = LifecycleState.Inactive
    }

    companion object {
        @JvmStatic
        fun of(node: NodeChainLink) = DelegatableNode(node)
    }
}

class NodeWrapper(@JvmField val node: NodeChainLink)

/** Stands in for the owner's focus root: the active target, if any. */
class NodeRoot(@JvmField val root: DelegatableNode) {
    @JvmField var active: DelegatableNode? = null

    fun getDelegate() = active

    /** Clears focus. */
    fun release() {
        active = null
        root.state = LifecycleState.Inactive
    }
}

/** Stands in for NodeChain: its head and tail links. */
class ChainHolder(@JvmField val headLink: NodeChainLink, @JvmField val chainNode: ChainTail)

/** Stands in for TailModifierNode. */
class ChainTail : NodeChainLink()

object NodeUtils {
    @JvmStatic
    fun nearestLayoutNode(node: DelegatableNode): LayoutNode? = node.chainLink.layoutNode
}

object Assertions {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}

/**
 * Stands in for MutableScatterSet in its layout: element slots in groups of 8, one metadata word per group with a
 * byte per slot (below 0x80 full, 0x80 empty), one word more at the end, and the last group's top slot unused.
 */
class ObjectSet {
    @JvmField var elements = arrayOfNulls<Any>(7)
    @JvmField var metadata = LongArray(2) { EMPTY }

    private fun full(i: Int) = (metadata[i shr 3] ushr ((i and 7) shl 3) and 0xFF) < 0x80

    private fun mark(i: Int, byte: Long) {
        val shift = (i and 7) shl 3
        metadata[i shr 3] = metadata[i shr 3] and (0xFFL shl shift).inv() or (byte shl shift)
    }

    private fun indexOf(element: Any?) = elements.indices.firstOrNull { full(it) && elements[it] == element } ?: -1

    operator fun contains(element: Any?) = indexOf(element) >= 0

    fun add(element: Any?): Boolean {
        if (contains(element)) return false
        val free = elements.indices.firstOrNull { !full(it) }
        if (free == null) {
            val old = elements.toList()
            elements = arrayOfNulls(elements.size * 2 + 1)
            metadata = LongArray(metadata.size * 2 - 1) { EMPTY }
            old.forEach { add(it) }
            return add(element)
        }
        elements[free] = element
        mark(free, 0)
        return true
    }

    fun remove(element: Any?): Boolean {
        val i = indexOf(element)
        if (i < 0) return false
        elements[i] = null
        mark(i, 0x80)
        return true
    }

    fun clear() {
        elements.fill(null)
        metadata.fill(EMPTY)
    }

    private companion object {
        const val EMPTY = -0x7f7f7f7f7f7f7f80L
    }
}

/** Stands in for Kotlin's Function0 as bound references run it, run through invoke. */
interface Invokable : () -> Any?, FunctionRef {
    fun run(): Any?

    override fun invoke(): Any? = run()
}

/** Stands in for the owner's actions run once changes are applied; equal actions are queued once. */
class ActionQueue : ArrayList<Any?>()

/** Stands in for the owner (AndroidComposeView) as far as its end-of-changes actions go. */
class Device {
    @JvmField val actionQueue = ActionQueue()

    /** Runs and drops the queued actions. */
    fun endApplyChanges() {
        while (actionQueue.isNotEmpty()) (actionQueue.removeAt(0) as Invokable).run()
    }
}
