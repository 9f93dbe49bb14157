// Stand-in for kotlinx.coroutines' Deferred under the first commit's name.
package unnamed;

import kotlin.coroutines.Continuation;

public interface DeferredResult {
    /** suspend fun await(): the value, or the failure rethrown. */
    Object await(Continuation continuation);
}
