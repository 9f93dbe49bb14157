// Stands in for Compose's Composer.Empty: the marker a remembered slot holds before anything is stored in it.
package unnamed;

public final class EmptySlot {
    @Override
    public String toString() {
        return "Empty";
    }
}
