package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One no-argument function class for several roles, chosen by kind, holding what it works on in first,
 * second and third. Kind 4 is a bring-into-view request's bounds: the rectangle of BringIntoViewNode
 * first for target second and provider third. Kind 2 saves the passphrase: controller first, the typed
 * passphrase second and the too-short warning third.
 */
public final class CaptureLambda implements ComposableFunction, Function0<Object> {
    /** The shortest passphrase that is saved. */
    static final int MIN_PASSPHRASE = 8;

    public final byte kind;
    public Object first;
    public Object second;
    public Object third;

    public CaptureLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 2: {
                // A short passphrase is not saved and shows the warning; a saved one leaves the field.
                SnapshotState passphrase = (SnapshotState) second;
                String text = (String) passphrase.getValue();
                if (text.length() < MIN_PASSPHRASE) {
                    ((SnapshotState) third).setValue(true);
                } else {
                    ((Controller) first).savePassphrase(text);
                    passphrase.setValue("");
                }
                return Unit.INSTANCE;
            }
            case 4:
                return BringIntoViewNode.findNode((BringIntoViewNode) first, (NodeCoordinates) second, (RectProvider) third);
            default:
                throw new IllegalStateException("No function of kind " + kind);
        }
    }
}
