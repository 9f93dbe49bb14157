package unnamed;

/**
 * The install step's confirmation toggles: kinds 4 (erase) and 5 (backup) store the ticked state the
 * checkbox asks for in their state checked.
 */
public final class CheckToggle implements kotlin.jvm.functions.Function1<Object, Object> {
    public final byte kind;
    public SnapshotState checked;

    public CheckToggle(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object checked) {
        this.checked.setValue(checked);
        return kotlin.Unit.INSTANCE;
    }
}
