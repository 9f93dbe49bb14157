// Stands in for Compose's box measure policy; the host stacks a box's children in a column.
package unnamed;

public final class BoxPolicy {
    public final VerticalAlign alignment;
    public final boolean propagateMinConstraints;

    public BoxPolicy(VerticalAlign alignment, boolean propagateMinConstraints) {
        this.alignment = alignment;
        this.propagateMinConstraints = propagateMinConstraints;
    }
}
