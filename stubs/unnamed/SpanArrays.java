// Stands in for Compose's operation argument arrays: int arguments and object arguments.
package unnamed;

public final class SpanArrays {
    public final int[] offsets;
    public final Object[] items;

    public SpanArrays(int[] offsets, Object[] items) {
        this.offsets = offsets;
        this.items = items;
    }
}
