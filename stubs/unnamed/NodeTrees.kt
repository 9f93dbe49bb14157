// Stand-in for Compose's layout-node internals that PhoneDataRepository's node roles use: the child vector, measure queues, modifier chain, owner, semantics ids and draw params.
package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout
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
class NodeChain(@JvmField val head: HeadModifierNode) {
    @JvmField
    var tail: ModifierNode = head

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

// The view a node tree is attached to: it schedules measure and layout, and keeps the nodes by
// semantics id, their rects and what autofill was told.
class NodeOwner(@JvmField val view: View) {
    @JvmField
    val rectManager = RectManager()

    @JvmField
    val layoutNodes = HashMap<Int, Any?>()

    @JvmField
    var autofillManager: AutofillState? = null

    fun scheduleMeasureAndLayout() {
        view.requestLayout()
    }
}

class RectManager {
    @JvmField
    val nodes = LinkedHashSet<Any?>()

    fun removeNode(node: Any?) {
        nodes.remove(node)
    }

    fun addNode(node: Any?) {
        nodes.add(node)
    }
}

// The semantics ids autofill was told are visible.
class AutofillState(@JvmField val view: View) {
    @JvmField
    val platformManager = PlatformAutofill()

    @JvmField
    val visibleIds = HashSet<Int>()
}

class PlatformAutofill {
    fun notifyVisibility(view: View, virtualId: Int, visible: Boolean) {
        view.context.getSystemService(android.view.autofill.AutofillManager::class.java)?.notifyViewVisibilityChanged(view, virtualId, visible)
    }
}

class NodeSemantics(@JvmField val config: Set<Any?>)

// Holds an Android view inside the node tree; reuseCallback runs when the node is reused.
class InteropViewHolder(context: Context, @JvmField val view: View) : FrameLayout(context) {
    @JvmField
    var reuseCallback = Runnable {}
}

class DrawParams {
    @JvmField
    var size = 0L

    lateinit var canvas: DrawCanvas
    var density: DensityInfo? = null
    var layoutDirection: LayoutDirection? = null
}
