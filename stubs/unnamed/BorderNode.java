// Stands in for Compose's border modifier node: its settings and the cached drawing it throws away when they change.
package unnamed;

import java.util.Objects;

public final class BorderNode extends NodeChainLink {
    public ShapeSpec shape;
    public BorderSpec border;
    public BrushSpec brush;
    public boolean enabled;
    public boolean active;
    public BorderCache cached;

    /** Sets the new settings; a change drops the cached drawing when invalidate is set. layer is unused here. */
    public void applyConfig(Object layer, BrushSpec brush, BorderSpec border, ShapeSpec shape, boolean enabled, boolean invalidate) {
        boolean changed = !Objects.equals(this.brush, brush) || this.border != border || this.shape != shape || this.enabled != enabled;
        this.brush = brush;
        this.border = border;
        this.shape = shape;
        this.enabled = enabled;
        if (changed && invalidate) cached = null;
    }
}
