// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** A suspend lambda of a restricted scope (a sequence builder): it runs in the empty context. */
public abstract class RestrictedCoroutineLambda extends CoroutineLambda {
    public RestrictedCoroutineLambda(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
