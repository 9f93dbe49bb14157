// Stand-in for the continuation class Kotlin generates for ValueCollector.collectAll.
package unnamed;

import java.util.List;
import kotlin.coroutines.Continuation;

public final class CollectContinuation extends BaseContinuation {
    private final ValueCollector owner;
    public int label;
    public Object result;
    public List<Object> list;
    public Object pending;
    public int index;
    public int size;

    public CollectContinuation(ValueCollector owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.collectAll(this);
    }
}
