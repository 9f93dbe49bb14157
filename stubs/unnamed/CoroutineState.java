// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

public final class CoroutineState {
    public static final Object COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
}
