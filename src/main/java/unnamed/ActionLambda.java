package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Click callbacks built with a kind byte. Kind 1 asks for a backup category's permissions. */
public final class ActionLambda implements Function0<Object> {
    public final byte kind;
    public Object first;
    public Object second;
    public Object third;

    public ActionLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 1:
                ((Transformer) first).requestPermissions(PhoneDataRepository.getPermissionsFor(((CategoryState) third).category), (BackupViewModel) second);
                return Unit.INSTANCE;
            default:
                throw new UnsupportedOperationException("ActionLambda kind " + kind);
        }
    }
}
