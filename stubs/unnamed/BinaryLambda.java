// Stands in for merged two-argument lambdas; each kind is one role. Kind 23 is the
// auto-saver's save (the value itself); kinds 24 to 27 set a layout node's measure policy, locals, key hash
// and modifier.
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BinaryLambda implements Function2<Object, Object, Object> {
    public final byte kind;

    public BinaryLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object first, Object second) {
        switch (kind) {
            case 23:
                return second;
            case 24:
                ((LayoutNode) first).measurePolicy = second;
                return Unit.INSTANCE;
            case 25:
                ((LayoutNode) first).localMap = (LocalMap) second;
                return Unit.INSTANCE;
            case 26:
                ((LayoutNode) first).keyHash = (Integer) second;
                return Unit.INSTANCE;
            case 27:
                ((LayoutNode) first).modifier = (UiModifier) second;
                return Unit.INSTANCE;
            default:
                throw new UnsupportedOperationException("BinaryLambda kind " + kind);
        }
    }
}
