package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Built without a kind, a box for one value. Kind 6 is a session's callback: when the session's status
 * changes, owner (a SessionConnector) publishes its state again so that the screen reads the new status.
 */
public final class Holder implements Function1<Object, Object> {
    public final byte kind;
    public Object value;
    public Object owner;

    public Holder() {
        this((byte) 0);
    }

    public Holder(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object session) {
        MutableStateFlow<Object> state = ((SessionConnector) owner).state;
        Object current;
        do {
            current = state.getValue();
            // A session that is no longer the current one changes nothing.
            if (((SessionState) current).session != session) break;
        } while (!state.compareAndSet(current, SessionState.copy((SessionState) current, null, false, null, null, 15)));
        return Unit.INSTANCE;
    }
}
