// Stands in for Compose's PointerInputChange under its shrunk name; i is the pointer type (2: mouse).
package unnamed;

public final class t41 {
    public final int i;

    public t41(int type) {
        this.i = type;
    }
}
