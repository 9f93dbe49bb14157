// Stand-in for a Kotlin coroutine runtime internal that the first commit uses under this name.
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class SuspendLambda extends CoroutineLambda {
    public SuspendLambda(int arity, Continuation completion) {
        super(arity, completion);
    }
}
