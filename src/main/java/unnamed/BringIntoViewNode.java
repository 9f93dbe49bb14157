/*
 * Answers bring-into-view requests by running a block in a coroutine context, and maps a requested
 * rectangle into this node's coordinate space. findNode yields a rectangle only after onObserve
 * has set started, and only while both this node and the target's node are attached.
 */
package unnamed;

import kotlin.Unit;

import java.lang.invoke.VarHandle;

public final class BringIntoViewNode extends NodeBase implements ObserverNode, LayoutAwareNode {
    public Dispatcher dispatcher;
    public boolean started;

    @Override
    public final Object bringIntoView(NodeCoordinates target, RectProvider provider, SuspendFrame frame) {
        // The captured fields are written before the fence, so these stores are ordered ahead of
        // the block being handed to withContext.
        CaptureLambda block = new CaptureLambda((byte) 4);
        block.first = this;
        block.second = target;
        block.third = provider;
        VarHandle.storeStoreFence();
        Object result = Suspend.withContext(new BringIntoViewBlock(this, target, provider, block, null), frame);
        // A suspended call passes the suspension marker up; a finished call reports Unit instead
        // of its own result.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onObserve(ObserverScope scope) {
        this.started = true;
    }

    @Override
    public final boolean shouldSkip() {
        return false;
    }

    public static final Rectangle findNode(BringIntoViewNode node, NodeCoordinates target, RectProvider provider) {
        if (node.attached && node.started) {
            NodeCoordinates coordinates = ModifierKt.findCoordinates(node);
            NodeCoordinates attached = target.getNode().attached ? target : null;
            // attached is null when the target's node is detached, and the method then returns
            // null.
            if (attached != null) {
                Rectangle rect = (Rectangle) provider.getRect();
                // The provider's rectangle is shifted by the bounds of the target's position
                // relative to this node; a null rectangle gives null.
                return rect != null ? rect.translate(coordinates.localPositionOf(attached, false).bounds()) : null;
            }
        }
        return null;
    }
}
