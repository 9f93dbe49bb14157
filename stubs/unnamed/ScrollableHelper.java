// Stands in for Compose's ScrollableState factory.
package unnamed;

public final class ScrollableHelper {
    public static ScrollLogic create(FlowCollector2 onDelta) {
        return new ScrollLogic(onDelta);
    }
}
