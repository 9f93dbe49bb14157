// Stands in for Compose's PointerEvent under its shrunk name: the changes and the platform event behind them.
package unnamed;

import android.view.InputEvent;

import java.util.List;

public final class l41 {
    public final List a;
    private final InputEvent event;

    public l41(List changes, InputEvent event) {
        this.a = changes;
        this.event = event;
    }

    public InputEvent a() {
        return event;
    }
}
