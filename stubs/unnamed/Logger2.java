// Stand-in for the Kotlin and Compose runtimes' throw helpers under the first commit's name.
package unnamed;

public final class Logger2 {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A when over all cases fell through. */
    public static void unreachable() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /** Follows a call that never returns. */
    public static void dumpState() {
        throw new kotlin.KotlinNothingValueException();
    }
}
