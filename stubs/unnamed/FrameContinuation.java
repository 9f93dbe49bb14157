// Stand-in for the continuation class Kotlin generates for ChoreographerDispatchContext.execute (the latch-gated clock).
package unnamed;

import kotlin.coroutines.Continuation;

public final class FrameContinuation extends BaseContinuation {
    private final ChoreographerDispatchContext owner;
    public int label;
    public Object result;
    public FlowCollector2 savedCallback;

    public FrameContinuation(ChoreographerDispatchContext owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // execute reads the callback from this frame; the one passed only fills the parameter.
        FlowCollector2 callback = savedCallback;
        return owner.execute(callback != null ? callback : value -> value, this);
    }
}
