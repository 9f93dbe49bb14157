// Stands in for Compose's PointerInputChange; type is the pointer type (2: mouse).
package unnamed;

public final class PointerInputChange {
    public final int type;

    public PointerInputChange(int type) {
        this.type = type;
    }
}
