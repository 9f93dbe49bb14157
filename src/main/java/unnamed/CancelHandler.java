package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import java.util.concurrent.CancellationException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

/**
 * A cancel handler; kind picks its role. Kind 2 cancels the job (handle) that would deliver a frame;
 * kind 7 unregisters the USB permission receiver of PhoneDataRepository.requestUsbPermission.
 */
public final class CancelHandler implements Function1<Throwable, Unit> {
    public final byte kind;
    public Object handle;
    public PhoneDataRepository target;
    public BroadcastReceiver receiver;

    public CancelHandler(byte kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Throwable cause) {
        if (kind == 7) {
            try {
                ((Context) target.holder).unregisterReceiver(receiver);
            } catch (IllegalArgumentException alreadyAnswered) {
            }
            return Unit.INSTANCE;
        }
        ((Job) handle).cancel((CancellationException) null);
        return Unit.INSTANCE;
    }
}
