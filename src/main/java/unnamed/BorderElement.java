package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Border element: create builds a fresh node, while update reconfigures an existing one.
 */
final class BorderElement extends NodeElement {
    public BorderSpec border;
    public ShapeSpec shape;
    public BrushSpec brush;
    public boolean enabled;

    @Override
    public final NodeChainLink create() {
        ShapeSpec shapeSpec = this.shape;
        BorderSpec borderSpec = this.border;
        BrushSpec brushSpec = this.brush;
        boolean enabled = this.enabled;

        BorderNode node = new BorderNode();
        node.shape = shapeSpec;
        node.border = borderSpec;
        node.active = true;
        node.brush = brushSpec;
        node.enabled = enabled;
        // New nodes start active with no cached drawing state.
        node.cached = null;
        return node;
    }


    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || BorderElement.class != obj.getClass()) return false;
        BorderElement instance = (BorderElement) obj;

        // Shape and border compare by identity, brush by value. An element holding a distinct but
        // equal shape therefore counts as changed.
        if (this.shape != instance.shape) return false;
        if (this.border != instance.border) return false;
        if (!Intrinsics.areEqual(this.brush, instance.brush)) return false;
        if (this.enabled != instance.enabled) return false;
        return true;
    }




    @Override
    public final void update(NodeChainLink link) {
        BorderNode node = (BorderNode) link;
        ShapeSpec shapeSpec = this.shape;
        BorderSpec borderSpec = this.border;


        node.applyConfig(null, this.brush, borderSpec, shapeSpec, this.enabled, true);
    }

    @Override
    public final int hashCode() {
        // shape and border must be non-null here. The true and false constants are mixed in for
        // every instance, so they never separate two elements.
        int hashCode = this.shape.hashCode() * 31;
        int combined = HashUtils.mixBoolean(HashUtils.mixBoolean((this.border.hashCode() + hashCode) * 31, 31, true), 961, false);
        BrushSpec brushSpec = this.brush;
        return HashUtils.mixBoolean((combined + (brushSpec != null ? brushSpec.hashCode() : 0)) * 961, 31, this.enabled);
    }
}
