// Stand-in for the Compose runtime's frame-wait cancel handlers (one class, kind picks the role) under the first commit's name.
package unnamed;

import android.view.Choreographer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Kind 1 drops a queued frame callback, 2 removes a posted one, any other kind drops a latch awaiter. */
public final class ResumeTask implements Function1<Throwable, Unit> {
    public final byte kind;
    public Object first;
    public Object second;

    public ResumeTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Throwable cause) {
        switch (kind) {
            case 1: {
                FrameCallbackState frame = (FrameCallbackState) first;
                synchronized (frame.lock) {
                    frame.callbacks.remove(second);
                }
                break;
            }
            case 2:
                ((Choreographer) ((ChoreographerDispatchContext) first).getSource()).removeFrameCallback((Choreographer.FrameCallback) second);
                break;
            default: {
                Latch latch = (Latch) first;
                synchronized (latch.lock) {
                    latch.awaiters.remove(second);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
