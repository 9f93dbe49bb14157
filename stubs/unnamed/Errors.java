// Stand-in for Kotlin's error() and check() failures, which the first commit uses under this name.
package unnamed;

public final class Errors {
    public static void throwError(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwStateError(String message) {
        throw new IllegalStateException(message);
    }
}
