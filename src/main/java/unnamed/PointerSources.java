/*
 * Classifies a pointer event as coming from a pointer-style device, which holds when every change
 * has type 2 or when the underlying motion event reports a mouse or touchpad source.
 */
package unnamed;

import android.view.InputDevice;
import android.view.InputEvent;

import java.util.List;

public abstract class PointerSources {
    public static final c logger;

    static {
        logger = q41.m;
    }

    /**
     * An empty change list counts as all type 2 and returns true without looking at the motion
     * event.
     */
    public static final boolean isPointerSource(PointerEvent event) {
        List changes = event.changes;
        int size = changes.size();
        int index = 0;
        while (index < size) {
            if (((PointerInputChange) changes.get(index)).type != 2) {
                break;
            }
            index++;
        }
        // Only changes of type 2 need no source check
        if (index == size) {
            return true;
        }
        // With no motion event neither source check can pass, so the result is false.
        InputEvent inputEvent = event.getMotionEvent();
        if (inputEvent != null && inputEvent.isFromSource(InputDevice.SOURCE_MOUSE)) {
            return true;
        }
        return inputEvent != null && inputEvent.isFromSource(InputDevice.SOURCE_TOUCHPAD);
    }
}
