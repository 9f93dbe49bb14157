// Stands in for Compose's BorderStroke: a width in dp.
package unnamed;

public final class BorderSpec {
    public final float width;

    public BorderSpec(float width) {
        this.width = width;
    }
}
