// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

import kotlin.coroutines.Continuation;

public final class CoroutineIntercepts {
    /** The continuation wrapped by its context's dispatcher, as Kotlin's intercepted(). */
    public static Continuation intercepted(Continuation continuation) {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
    }
}
