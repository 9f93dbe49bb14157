// Stand-in for the kotlinx.coroutines lambda that runs a block and completes a job with its outcome.
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class BlockLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte kind;
    private final JobImpl job;
    private final Function2 block;
    private Object scope;
    private int label;

    public BlockLambda(JobImpl job, Function2 block, Continuation completion, byte kind) {
        super(2, completion);
        this.job = job;
        this.block = block;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((BlockLambda) create((Continuation) completion, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Continuation completion, Object scope) {
        BlockLambda lambda = new BlockLambda(job, block, completion, kind);
        lambda.scope = scope;
        return lambda;
    }

    /** Kind 11: runs block(scope) and completes the job with what it returns or throws. */
    @Override
    public Object invokeSuspend(Object result) {
        try {
            Object value = result;
            if (label == 0) {
                label = 1;
                value = block.invoke(scope, this);
                if (value == CoroutineSingletons.COROUTINE_SUSPENDED) return value;
            } else {
                ResultKt.throwOnFailure(result);
            }
            job.complete(value);
        } catch (Throwable failure) {
            job.completeExceptionally(failure);
        }
        return Unit.INSTANCE;
    }
}
