// Stand-in for Kotlin's error() under the first commit's name.
package unnamed;

public final class AppLogger {
    public static void error(String message) {
        throw new IllegalStateException(message);
    }
}
