// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

public final class CoroutineSingletons {
    /** Kotlin's own suspension marker. */
    public static final Object COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
}
