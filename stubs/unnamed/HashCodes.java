// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

public final class HashCodes {
    /** One step of a generated hashCode: (result + value) * multiplier. */
    public static int combine(int value, int result, int multiplier) {
        return (result + value) * multiplier;
    }
}
