// Stands in for Compose's slot-table anchor: a group index that moves with its group.
package unnamed;

public final class Anchor {
    public int location;

    public Anchor(int location) {
        this.location = location;
    }
}
