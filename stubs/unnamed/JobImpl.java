// Stand-in for kotlinx.coroutines' CompletableDeferred job under the first commit's name; it wraps the real one.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

public final class JobImpl implements DeferredResult {
    private final CompletableDeferred<Object> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);

    /** Incomplete while running, then the value or CompletedExceptionally. */
    public Object getState() {
        if (!deferred.isCompleted()) return Incomplete.ACTIVE;
        Throwable failure = deferred.getCompletionExceptionOrNull();
        return failure != null ? new CompletedExceptionally(failure) : deferred.getCompleted();
    }

    public boolean complete(Object value) {
        return deferred.complete(value);
    }

    public boolean completeExceptionally(Throwable failure) {
        return deferred.completeExceptionally(failure);
    }

    @Override
    public Object await(Object continuation) {
        return deferred.await((Continuation) continuation);
    }
}
