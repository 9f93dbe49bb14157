// Stands in for a merged holder of shared constants; the coroutine context keys, and
// Compose UI's layout-node setters and alignments, and WorkManager's reschedule-receiver switch.
package unnamed;

import android.content.Context;
import android.view.Gravity;

public final class ContextKeys implements ContextKey {
    /** The key of the continuation interceptor (the dispatcher). */
    public static final ContextKeys INTERCEPTOR = new ContextKeys();
    /** The key of the frame clock. */
    public static final ContextKeys FRAME_CLOCK = new ContextKeys();

    public static final BinaryLambda setMeasurePolicy = new BinaryLambda((byte) 24);
    public static final BinaryLambda setLocalMap = new BinaryLambda((byte) 25);
    public static final BinaryLambda setKeyHash = new BinaryLambda((byte) 26);
    public static final BinaryLambda setModifier = new BinaryLambda((byte) 27);
    public static final VerticalAlign topStart = new VerticalAlign(Gravity.TOP | Gravity.START);
    public static final VerticalAlign centerVertically = new VerticalAlign(Gravity.CENTER_VERTICAL);

    /** Turns the reschedule receiver on or off, as WorkManager does once work is scheduled (MultiTaskLambda's id 16). */
    public static void setFlag(Context context, boolean enabled) {
        new MultiTaskLambda(context, null, (byte) 16).invoke(enabled, null);
    }
}
