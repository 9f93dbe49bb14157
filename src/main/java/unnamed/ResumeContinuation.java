package unnamed;

import kotlin.coroutines.Continuation;

public final class ResumeContinuation extends BaseContinuation {
    public ResumeOwner owner;
    public ByteSource source;
    public int state;
    public Object storedResult;

    public ResumeContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.storedResult = obj;
        // Setting the sign bit marks this as a resumed call. The callee then reads storedResult
        // rather than starting over.
        this.state |= Integer.MIN_VALUE;
        return ResumeSupport.resume(null, 0L, this);
    }
}
