// Stands in for Compose's Shape: a corner radius in dp.
package unnamed;

public final class ShapeSpec {
    public final float cornerRadius;

    public ShapeSpec(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
