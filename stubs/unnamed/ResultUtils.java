// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

public final class ResultUtils {
    public static void throwOnFailure(Object value) {
        ResultChecks.throwOnFailure(value);
    }
}
