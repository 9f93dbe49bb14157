// Stands in for Compose's ScrollableState as the first commit's scroll state implements it.
package unnamed;

public interface PagerLogic {
    boolean canScrollForward();

    /** Can scroll backward. */
    boolean isDismissible();

    Object compute(ScrollPriority priority, ScrollBlock block, SuspendFrame frame);

    /** A scroll is in progress. */
    boolean isActive();

    /** Scrolls by delta at once; returns what was consumed. */
    float scale(float delta);
}
