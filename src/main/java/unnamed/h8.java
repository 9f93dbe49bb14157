package unnamed;

/**
 * The install step's confirmation toggles: kinds 4 (erase) and 5 (backup) store the ticked state the
 * checkbox asks for in their state f.
 */
public final class h8 implements h70 {
    public final byte kind;
    public SnapshotState f;

    public h8(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object k(Object checked) {
        f.setValue(checked);
        return kotlin.Unit.INSTANCE;
    }
}
