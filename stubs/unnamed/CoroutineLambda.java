// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend lambda: invoke makes a fresh copy through create for each call. */
public abstract class CoroutineLambda extends LambdaContinuation implements kotlin.coroutines.jvm.internal.SuspendFunction {
    public CoroutineLambda(int arity, Continuation completion) {
        super(arity, completion);
    }

    public Continuation create(Continuation completion, Object value) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }
}
