// Stands in for Compose's Composer.Empty under the name ScreenLambda reads it by; the same marker as SlotMarkers.EMPTY.
package unnamed;

public final class Empty {
    public static final EmptySlot INSTANCE = SlotMarkers.EMPTY;
}
