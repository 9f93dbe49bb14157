// Stand-in for Kotlin's ContinuationInterceptor as an element of the first commit's CoroutineContext; it wraps the real one.
package unnamed;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

public class CoroutineInterceptor implements ContextElement {
    public final ContinuationInterceptor interceptor;

    public CoroutineInterceptor(ContinuationInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** The interceptor of a Kotlin context, as the first commit's context (empty without one). */
    public static CoroutineContext of(kotlin.coroutines.CoroutineContext context) {
        ContinuationInterceptor interceptor = context.get(ContinuationInterceptor.Key);
        return interceptor == null ? EmptyContext.INSTANCE : new CoroutineInterceptor(interceptor);
    }

    /** The Kotlin context holding the interceptor of the first commit's context, if it has one. */
    public static kotlin.coroutines.CoroutineContext kotlinContext(CoroutineContext context) {
        ContextElement element = context == null ? null : context.get(ContextKeys.INTERCEPTOR);
        return element == null ? EmptyCoroutineContext.INSTANCE : ((CoroutineInterceptor) element).interceptor;
    }

    @Override
    public ContextKey getKey() {
        return ContextKeys.INTERCEPTOR;
    }

    @Override
    public ContextElement get(ContextKey key) {
        return ContextHelpers.get(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return ContextHelpers.plus(this, context);
    }

    @Override
    public Object fold(Function2 operation, Object initial) {
        return operation.invoke(initial, this);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return ContextHelpers.minusKey(this, key);
    }
}
