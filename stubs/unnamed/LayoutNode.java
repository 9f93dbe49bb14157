// Stands in for Compose UI's LayoutNode: a node of the composed tree with its measure policy, modifier, locals
// and children. ComposeHost shows a layout node as a LinearLayout and a leaf as a TextView, Button, CheckBox,
// Switch or EditText. PhoneDataRepository's node roles (applier, reuse, measure queues) see the children
// through nodes, and the owner it is attached to.
package unnamed;

import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class LayoutNode implements DensityHolder {
    public static final Session FACTORY = new Session((byte) 0);
    public static final int LAYOUT = 0, TEXT = 1, BUTTON = 2, CHECKBOX = 3, SWITCH = 4, FIELD = 5;

    public final ArrayList<LayoutNode> children = new ArrayList<>();
    public LayoutNode parent;
    public Object measurePolicy;
    public LocalMap localMap;
    public int keyHash;
    public UiModifier modifier;
    public ChainHolder chain;

    public int viewKind;
    public String text;
    public String hint;
    public TextStyle style;
    public long color;
    public boolean checked;
    public boolean enabled = true;
    public boolean secret;
    public Runnable onClick;
    public Consumer<Boolean> onCheck;
    public Consumer<String> onText;
    View view;

    /** Density, size and direction are those of the view the host shows this node as. */
    @Override
    public DensityInfo getDensityInfo() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return new DensityInfo(metrics.density, view.getResources().getConfiguration().fontScale);
    }

    /** Width in the high 32 bits, height in the low ones. */
    @Override
    public long getSizeBits() {
        return ((long) view.getWidth() << 32) | (view.getHeight() & 0xffffffffL);
    }

    @Override
    public LayoutDirection getLayoutDirection() {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? LayoutDirection.Rtl : LayoutDirection.Ltr;
    }

    public LayoutNode getParent() {
        return parent;
    }

    /** The applier's view of the children: a vector that children follows after each change. */
    public final TrackedChildren nodes = new TrackedChildren(new NodeVector(), this::childrenChanged);
    public NodeOwner attachedOwner;
    public LayoutNode lookaheadRoot;
    public final NodeChain nodeChain = new NodeChain(new HeadModifierNode());
    public InteropViewHolder interopViewHolder;
    public boolean pendingRelease;
    public boolean isDeactivated;
    public int semanticsId;
    public NodeSemantics semantics;
    /** What must be done again before the next frame: 1 measure, 2 draw, 4 z-order, 8 semantics. */
    public int stale;

    private void childrenChanged() {
        children.clear();
        for (int i = 0; i < nodes.primary.size; i++) {
            children.add((LayoutNode) nodes.primary.content[i]);
        }
    }

    public void insertAt(int index, LayoutNode node) {
        node.parent = this;
        node.attachedOwner = attachedOwner;
        nodes.primary.add(index, node);
        nodes.secondary.notifyChanged();
        invalidateMeasurements();
    }

    public void onChildRemoved(LayoutNode node) {
        node.parent = null;
        node.attachedOwner = null;
        invalidateMeasurements();
    }

    public boolean isAttached() {
        return attachedOwner != null;
    }

    public NodeSemantics collapsedSemantics() {
        return semantics;
    }

    public void onZSortChanged() {
        stale |= 4;
    }

    public void invalidateSemantics() {
        stale |= 8;
    }

    public void requestRedraw() {
        stale |= 2;
    }

    public void invalidateMeasurements() {
        requestRemeasure(this);
    }

    public static void requestRemeasure(LayoutNode node) {
        node.stale |= 1;
        if (node.attachedOwner != null) {
            node.attachedOwner.scheduleMeasureAndLayout();
        }
    }

    void setChildren(List<LayoutNode> nodes) {
        for (LayoutNode child : children) child.parent = null;
        children.clear();
        children.addAll(nodes);
        for (LayoutNode child : children) child.parent = this;
    }
}
