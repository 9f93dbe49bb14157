// Stands in for a Kotlin string-template helper under a short name: prefix, the number, suffix.
package unnamed;

public final class i10 {
    public static String j(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
