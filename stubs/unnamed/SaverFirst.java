// Stands in for merged save lambdas; kind 0 saves a PagerState as its position.
package unnamed;

import kotlin.jvm.functions.Function2;

public final class SaverFirst implements Function2<Object, Object, Object> {
    public final byte kind;

    public SaverFirst(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object value) {
        if (kind != 0) throw new UnsupportedOperationException("SaverFirst kind " + kind);
        return ((PagerState) value).maxPosition.getIntValue();
    }
}
