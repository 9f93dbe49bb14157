// Stand-in for Kotlin's range helpers under the first commit's name.
package unnamed;

public final class RangeUtils {
    public static double coerceIn(double value, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }
}
