// Stands in for Compose semantics blocks; kind 8 makes a status line a polite live region,
// which the plain views of the stand-in host do not keep.
package unnamed;

public final class SemanticsBlock implements FlowCollector2 {
    public final byte kind;

    public SemanticsBlock(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object properties) {
        return kotlin.Unit.INSTANCE;
    }
}
