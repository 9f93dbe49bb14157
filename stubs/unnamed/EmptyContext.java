// Stand-in for Kotlin's EmptyCoroutineContext in the first commit's CoroutineContext types.
package unnamed;

import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    @Override
    public ContextElement get(ContextKey key) {
        return null;
    }

    @Override
    public Object fold(Function2 operation, Object initial) {
        return initial;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return this;
    }
}
