// Stand-in for kotlinx.coroutines' yield() called with an explicit continuation, under the first commit's name.
package unnamed;

import kotlin.coroutines.Continuation;

public final class Yielding {
    public static Object yieldNow(Continuation continuation) {
        return kotlinx.coroutines.YieldKt.yield(continuation);
    }
}
