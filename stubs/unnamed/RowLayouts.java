// Stands in for Compose's rowMeasurePolicy.
package unnamed;

public final class RowLayouts {
    /** arrangement is the spacing in dp, as Arrangements gives it. */
    public static RowPolicy rowMeasurePolicy(Object arrangement, VerticalAlign alignment, Composer composer, int changed) {
        return new RowPolicy((Float) arrangement, alignment);
    }
}
