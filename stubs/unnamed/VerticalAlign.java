// Stands in for Compose's Alignment, as an Android gravity.
package unnamed;

public final class VerticalAlign {
    public final int gravity;

    public VerticalAlign(int gravity) {
        this.gravity = gravity;
    }
}
