// Stands in for a merged holder of shared constants of the shrunk build; these are the coroutine context keys.
package unnamed;

public final class ContextKeys implements ContextKey {
    /** The key of the continuation interceptor (the dispatcher). */
    public static final ContextKeys INTERCEPTOR = new ContextKeys();
    /** The key of the frame clock. */
    public static final ContextKeys FRAME_CLOCK = new ContextKeys();
}
