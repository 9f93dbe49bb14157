// Stands in for merged no-argument lambdas; each kind is one role. Kinds 0 and 1 are a
// PagerState's can-scroll-backward and can-scroll-forward.
package unnamed;

import kotlin.jvm.functions.Function0;

public final class LazyInit implements Function0<Object> {
    public final byte kind;
    public Object first;

    public LazyInit(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        PagerState state = (PagerState) first;
        switch (kind) {
            case 0:
                return state.maxPosition.getIntValue() > 0;
            case 1:
                return state.maxPosition.getIntValue() < state.pageCount.getIntValue();
            default:
                throw new UnsupportedOperationException("LazyInit kind " + kind);
        }
    }
}
