// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

/** A resumption value is the value itself or Kotlin's failure box. */
public final class ResultChecks {
    public static void throwOnFailure(Object value) {
        kotlin.ResultKt.throwOnFailure(value);
    }

    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
