// Stands in for merged save lambdas; kind 0 saves a PagerState as its position.
package unnamed;

public final class SaverFirst implements TwoArgFunction {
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
