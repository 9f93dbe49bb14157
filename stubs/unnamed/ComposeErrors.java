// Stands in for the Compose runtime's internal error.
package unnamed;

public final class ComposeErrors {
    public static void runtimeError(String message) {
        throw new IllegalStateException("Compose runtime internal error: " + message);
    }
}
