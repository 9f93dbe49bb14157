// Stands in for Compose's snapshot mutable state.
package unnamed;

public class MutableValue implements SnapshotState {
    private volatile Object value;

    public MutableValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }
}
