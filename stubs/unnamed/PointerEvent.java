// Stands in for Compose's PointerEvent: the changes and the platform event behind them.
package unnamed;

import android.view.InputEvent;

import java.util.List;

public final class PointerEvent {
    public final List changes;
    private final InputEvent event;

    public PointerEvent(List changes, InputEvent event) {
        this.changes = changes;
        this.event = event;
    }

    public InputEvent getMotionEvent() {
        return event;
    }
}
