// Stands in for merged one-argument lambdas; each kind is one role. Kind 20 is the
// auto-saver's restore (the saved value itself).
package unnamed;

public final class UnaryLambda implements FlowCollector2 {
    public final byte kind;

    public UnaryLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 20:
                return value;
            default:
                throw new UnsupportedOperationException("UnaryLambda kind " + kind);
        }
    }
}
