// Stand-in for kotlinx.coroutines' Deferred under the first commit's name.
package unnamed;

public interface DeferredResult {
    /** suspend fun await(): the value, or the failure rethrown (the continuation is typed Object so that Kotlin callers pass it explicitly). */
    Object await(Object continuation);
}
