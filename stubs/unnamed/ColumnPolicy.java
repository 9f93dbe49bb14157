// Stands in for Compose's column measure policy: children one under another, spaced.
package unnamed;

public final class ColumnPolicy {
    public final float spacing;

    public ColumnPolicy(float spacing) {
        this.spacing = spacing;
    }
}
