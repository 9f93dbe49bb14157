// Stands in for the suspending scroll block Compose's ScrollableState.scroll runs; scope.scale(delta) scrolls.
package unnamed;

public interface ScrollBlock {
    Object invoke(ScrollLogic scope, SuspendFrame frame);
}
