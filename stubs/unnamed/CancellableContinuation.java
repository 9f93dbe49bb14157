// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuationImpl;

/** kotlinx's cancellable continuation (mode first), built around the intercepted caller it resumes. */
public final class CancellableContinuation implements Continuation<Object> {
    private final CancellableContinuationImpl<Object> impl;

    public CancellableContinuation(int mode, Continuation delegate) {
        impl = new CancellableContinuationImpl<Object>(delegate, mode);
    }

    public void initCancellability() {
        impl.initCancellability();
    }

    public void invokeOnCancellation(Function1<? super Throwable, Unit> handler) {
        impl.invokeOnCancellation(handler);
    }

    /** The value it was resumed with, the suspension marker, or the failure thrown. */
    public Object getResult() {
        return impl.getResult();
    }

    @Override
    public CoroutineContext getContext() {
        return impl.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        impl.resumeWith(result);
    }
}
