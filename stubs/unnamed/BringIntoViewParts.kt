// Stand-ins for the Compose UI parts BringIntoViewNode works with, under the first commit's names: node bases,
// layout coordinates (positions in the root, and the Android view shown, if any), rectangles and the block that
// brings a rectangle on screen.
package unnamed

import android.view.View
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.withContext

/** Stands in for Modifier.Node as a base class. */
abstract class NodeBase : NodeChainLink()

/** Stands in for ObserverModifierNode. */
interface ObserverNode {
    fun onObserve(scope: ObserverScope)
    fun shouldSkip(): Boolean
}

/** Stands in for the scope observed reads are reported in. */
class ObserverScope

/** Stands in for BringIntoViewModifierNode. */
interface LayoutAwareNode {
    fun bringIntoView(target: NodeCoordinates, provider: RectProvider, frame: SuspendFrame): Any?
}

/** Stands in for the bounds provider of a bring-into-view request: a Rectangle in the target's space, or null. */
fun interface RectProvider {
    fun getRect(): Any?
}

/** Stands in for Compose's Rect. */
data class Rectangle(@JvmField val left: Float, @JvmField val top: Float, @JvmField val right: Float, @JvmField val bottom: Float) {
    /** Moved by the top-left corner of offset. */
    fun translate(offset: Rectangle) = Rectangle(left + offset.left, top + offset.top, right + offset.left, bottom + offset.top)

    fun bounds() = this
}

/** Stands in for LayoutCoordinates: where a node's layout sits in the root. */
class NodeCoordinates(private val node: NodeChainLink, @JvmField val bounds: Rectangle, @JvmField val view: View? = null) {
    fun getNode() = node

    /** The bounds of other in this one's space. */
    fun localPositionOf(other: NodeCoordinates, includeMotionFrame: Boolean) = other.bounds.translate(Rectangle(-bounds.left, -bounds.top, 0f, 0f))

    fun bounds() = bounds
}

object ModifierKt {
    /** The coordinates of the layout the node is placed in. */
    @JvmStatic
    fun findCoordinates(node: NodeChainLink): NodeCoordinates = checkNotNull(node.coordinates) { "The node is not placed" }

    /** A modifier built when it is applied; the plain views apply none, so it stays the receiver. */
    @JvmStatic
    fun composed(scope: ModifierScope, factory: FormatLambda): ModifierScope = scope
}

/** Asks the view the node is shown in, on the node's dispatcher, to show the rectangle block gives. */
class BringIntoViewBlock(
    private val node: BringIntoViewNode, target: NodeCoordinates, provider: RectProvider,
    private val block: () -> Any?, completion: Continuation?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        val rect = block.invoke() as Rectangle? ?: return
        val view = ModifierKt.findCoordinates(node).view ?: return
        withContext(node.dispatcher?.interceptor ?: EmptyCoroutineContext) {
            view.requestRectangleOnScreen(android.graphics.Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()))
        }
    }
}
