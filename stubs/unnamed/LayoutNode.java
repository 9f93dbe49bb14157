// Stands in for Compose UI's LayoutNode: a node of the composed tree with its measure policy, modifier, locals
// and children. ComposeHost shows a layout node as a LinearLayout and a leaf as a TextView, Button, CheckBox,
// Switch or EditText.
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

    void setChildren(List<LayoutNode> nodes) {
        for (LayoutNode child : children) child.parent = null;
        children.clear();
        children.addAll(nodes);
        for (LayoutNode child : children) child.parent = this;
    }
}
