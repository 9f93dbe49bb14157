// Stand-in for Kotlin's CoroutineContext.Key under the first commit's name; keys compare by identity.
package unnamed;

public interface ContextKey {
}
