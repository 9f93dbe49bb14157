// Stand-in for Kotlin's CoroutineContext as the first commit declares it (its own key and element types).
package unnamed;

public interface CoroutineContext {
    CoroutineContext plus(CoroutineContext context);

    ContextElement get(ContextKey key);

    /** Folds the elements from the left: operation.invoke(accumulated, element). */
    Object fold(CoroutineScope operation, Object initial);

    CoroutineContext minusKey(ContextKey key);
}
