// Stands in for Compose's columnMeasurePolicy.
package unnamed;

public final class ColumnLayouts {
    /** arrangement is the spacing in dp, as Arrangements gives it. */
    public static ColumnPolicy columnMeasurePolicy(Object arrangement, Composer composer) {
        return new ColumnPolicy((Float) arrangement);
    }
}
