// Stands in for merged restore lambdas; kind 29 restores a PagerState at a saved position.
package unnamed;

public final class SaverSecond implements FlowCollector2 {
    public final byte kind;

    public SaverSecond(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object saved) {
        if (kind != 29) throw new UnsupportedOperationException("SaverSecond kind " + kind);
        return new PagerState((Integer) saved);
    }
}
