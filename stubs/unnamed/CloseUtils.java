// Stands in for Kotlin's lateinit check: reading a lateinit property before it is set.
package unnamed;

public final class CloseUtils {
    public static void throwUninitialized(String property) {
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + property + " has not been initialized");
    }
}
