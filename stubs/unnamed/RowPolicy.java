// Stands in for Compose's row measure policy: children side by side, spaced and aligned.
package unnamed;

public final class RowPolicy {
    public final float spacing;
    public final VerticalAlign alignment;

    public RowPolicy(float spacing, VerticalAlign alignment) {
        this.spacing = spacing;
        this.alignment = alignment;
    }
}
