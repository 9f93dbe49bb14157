// Stands in for the Compose runtime's companion that holds the empty-slot marker.
package unnamed;

public final class SlotMarkers {
    public static final EmptySlot EMPTY = new EmptySlot();
}
