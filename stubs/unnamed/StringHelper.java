// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

public final class StringHelper {
    public static String wrap(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
