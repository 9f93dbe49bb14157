// Stand-in for the lambda a SlotHolder run launches: it cancels the job it replaces, waits for it to end, then runs the holder's task.
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.JobKt;

public final class ReleaseBlock extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte kind;
    private final Token token;
    private final SlotHolder holder;
    private Object scope;
    private int label;

    public ReleaseBlock(Token token, SlotHolder holder, Continuation completion, byte kind) {
        super(2, completion);
        this.token = token;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((ReleaseBlock) create((Continuation) completion, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Continuation completion, Object scope) {
        ReleaseBlock block = new ReleaseBlock(token, holder, completion, kind);
        block.scope = scope;
        return block;
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (label == 0) {
            label = 1;
            if (token != null && JobKt.cancelAndJoin(token.job, this) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            }
        }
        if (label == 1) {
            label = 2;
            return holder.task.invoke(scope, this);
        }
        return result;
    }
}
