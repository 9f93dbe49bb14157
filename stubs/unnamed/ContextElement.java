// Stand-in for Kotlin's CoroutineContext.Element under the first commit's name.
package unnamed;

public interface ContextElement extends CoroutineContext {
    ContextKey getKey();
}
