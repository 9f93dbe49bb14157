package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

/** A cancel handler; kind picks its role. Kind 2 cancels the job (handle) that would deliver a frame. */
public final class CancelHandler implements Function1<Throwable, Unit> {
    public final byte kind;
    public Object handle;

    public CancelHandler(byte kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Throwable cause) {
        ((Job) handle).cancel((CancellationException) null);
        return Unit.INSTANCE;
    }
}
