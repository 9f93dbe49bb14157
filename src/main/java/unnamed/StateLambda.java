package unnamed;

import kotlin.Unit;

/** Value-change callbacks built with a kind byte. Kind 4 takes the typed passphrase and clears the too-short warning. */
public final class StateLambda implements FormatLambda {
    public final byte kind;
    public Object first;
    public Object second;

    public StateLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 4:
                ((SnapshotState) first).setValue(value);
                ((SnapshotState) second).setValue(false);
                return Unit.INSTANCE;
            default:
                throw new UnsupportedOperationException("StateLambda kind " + kind);
        }
    }
}
