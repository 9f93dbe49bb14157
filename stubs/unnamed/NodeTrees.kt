// Stand-in for Compose's layout-node internals that PhoneDataRepository's node roles use: the child vector, measure queues, modifier chain, semantics ids and draw params.
package unnamed

import java.util.concurrent.atomic.AtomicInteger

// A growable array of nodes; content may be longer than size.
class NodeVector {
    @JvmField
    var content = arrayOfNulls<Any?>(16)

    @JvmField
    var size = 0

    fun add(index: Int, element: Any?) {
        if (size == content.size) content = content.copyOf(size * 2)
        System.arraycopy(content, index, content, index + 1, size - index)
        content[index] = element
        size++
    }

    fun removeAt(index: Int): Any? {
        val removed = content[index]
        System.arraycopy(content, index + 1, content, index, size - index - 1)
        content[--size] = null
        return removed
    }

    fun clear() {
        content.fill(null, 0, size)
        size = 0
    }
}

fun interface ChangeCallback {
    fun notifyChanged()
}

// A node's children and the callback told of each change to them.
class TrackedChildren(@JvmField val primary: NodeVector, @JvmField val secondary: ChangeCallback)

// The nodes waiting for a measure or layout pass, in the order they came.
class NodeTree : LinkedHashSet<Any?>()

class DepthSortedNodeSet {
    @JvmField
    val set = NodeTree()

    fun add(node: Any?) {
        set.add(node)
    }
}

enum class InvalidationKind { MEASURE, LAYOUT, MEASURE_IF_LOOKAHEAD, LAYOUT_IF_LOOKAHEAD }

// One node of a modifier chain; reuse resets it and runs its hooks.
open class ModifierNode {
    @JvmField
    var isAttached = false

    @JvmField
    var child: ModifierNode? = null

    @JvmField
    var parent: ModifierNode? = null

    @JvmField
    var reuseCount = 0

    @JvmField
    var resetHook: Runnable? = null

    fun resetState() {
        reuseCount = 0
    }

    fun runResetHook() {
        resetHook?.run()
    }

    fun markReused() {
        reuseCount++
    }

    fun reuseCoordinator() {}
}

class HeadModifierNode : ModifierNode()

// A chain from head to tail; kindMask has a bit per node kind it holds.
class NodeChain(@JvmField val head: HeadModifierNode, @JvmField val tail: ModifierNode) {
    @JvmField
    var kindMask = 0

    fun has(kind: Int): Boolean = (kindMask and kind) != 0

    fun runAttachLifecycle() {
        var node: ModifierNode? = head
        while (node != null) {
            node.isAttached = true
            node = node.child
        }
    }
}

object SemanticsIdGenerator {
    @JvmField
    val lastId = AtomicInteger()
}

object SemanticsKeys {
    @JvmField
    val autofillType = Any()
}

class ScreenDensity(@JvmField val density: Float)

enum class LayoutDir { Ltr, Rtl }
