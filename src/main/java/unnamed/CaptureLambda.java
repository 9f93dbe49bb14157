package unnamed;

/**
 * One no-argument function class for several roles, chosen by kind, holding what it works on in first,
 * second and third. Kind 4 is a bring-into-view request's bounds: the rectangle of BringIntoViewNode
 * first for target second and provider third.
 */
public final class CaptureLambda implements ComposableFunction, NoArgFunction {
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
            case 4:
                return BringIntoViewNode.findNode((BringIntoViewNode) first, (NodeCoordinates) second, (RectProvider) third);
            default:
                throw new IllegalStateException("No function of kind " + kind);
        }
    }
}
