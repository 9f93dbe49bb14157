// Stands in for Compose's SolidColor brush; equal when the colour is.
package unnamed;

public final class BrushSpec {
    public final long color;

    public BrushSpec(long color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BrushSpec && ((BrushSpec) other).color == color;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(color);
    }
}
