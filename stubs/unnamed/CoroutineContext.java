// Stand-in for Kotlin's CoroutineContext as the first commit declares it (its own key and element types).
package unnamed;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext {
    CoroutineContext plus(CoroutineContext context);

    ContextElement get(ContextKey key);

    /** Folds the elements from the left: operation.invoke(accumulated, element). */
    Object fold(Function2 operation, Object initial);

    CoroutineContext minusKey(ContextKey key);
}
