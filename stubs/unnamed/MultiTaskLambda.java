// Stand-in, until src/main/java/unnamed/MultiTaskLambda.kt joins the build (then delete this file): its id 10, awaiting a DeferredResult.
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class MultiTaskLambda extends SuspendLambda implements TwoArgFunction {
    private final byte opId;
    private final Object receiver;
    private boolean invoked;

    public MultiTaskLambda(Object target, Continuation completion, byte id) {
        super(2, completion);
        this.opId = id;
        this.receiver = target;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((MultiTaskLambda) create((Continuation) completion, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Continuation completion, Object value) {
        return new MultiTaskLambda(receiver, completion, opId);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultUtils.throwOnFailure(result);
        if (invoked) return result;
        invoked = true;
        return ((DeferredResult) receiver).await(this);
    }
}
