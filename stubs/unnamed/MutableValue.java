// Stands in for Compose's snapshot mutable state: reads are recorded, and a write of a different value is announced.
package unnamed;

import java.util.Objects;

public class MutableValue implements SnapshotState {
    private volatile Object value;
    volatile int version;

    public MutableValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        SnapshotObserver.read(this);
        return value;
    }

    @Override
    public void setValue(Object value) {
        synchronized (this) {
            if (Objects.equals(this.value, value)) return;
            this.value = value;
            version++;
        }
        SnapshotObserver.written(this);
    }
}
