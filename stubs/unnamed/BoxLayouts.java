// Stands in for Compose's box measure policy factory.
package unnamed;

public final class BoxLayouts {
    public static BoxPolicy boxMeasurePolicy(VerticalAlign alignment, boolean propagateMinConstraints) {
        return new BoxPolicy(alignment, propagateMinConstraints);
    }
}
