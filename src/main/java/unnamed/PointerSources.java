package unnamed;

import android.view.InputEvent;

import java.util.List;

public abstract class PointerSources {
    public static final c logger;

    static {
        logger = q41.m;
    }

    /**
     * True when all changes have type 2, or when the event comes from a mouse or touchpad. An
     * empty change list returns true.
     */
    public static final boolean isPointerSource(l41 event) {
        List changes = event.a;
        int size = changes.size();
        int index = 0;
        while (index < size) {
            if (((t41) changes.get(index)).i != 2) {
                break;
            }
            index++;
        }
        // Only changes of type 2 need no source check
        if (index == size) {
            return true;
        }
        // 8194: mouse
        InputEvent inputEvent = event.a();
        if (inputEvent != null && inputEvent.isFromSource(8194)) {
            return true;
        }
        // 1048584: touchpad
        InputEvent inputEvent2 = event.a();
        return inputEvent2 != null && inputEvent2.isFromSource(1048584);
    }
}
