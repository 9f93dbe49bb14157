// Stand-in for kotlinx.coroutines' newCoroutineContext under the first commit's names.
package unnamed;

public final class CoroutineContextsKt {
    /** The context of a new coroutine: context with added's elements over it. */
    public static CoroutineContext newCoroutineContext(CoroutineContext context, CoroutineContext added, boolean newCoroutine) {
        return context.plus(added);
    }
}
