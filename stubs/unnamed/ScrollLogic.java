// Stands in for Compose's default ScrollableState: scrolls through an onDelta function, and is active while a
// scroll block runs (until it completes, when it suspended).
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ScrollLogic {
    private final FlowCollector2 onDelta;
    private final MutableValue active = new MutableValue(false);

    public ScrollLogic(FlowCollector2 onDelta) {
        this.onDelta = onDelta;
    }

    public float scale(float delta) {
        return (Float) onDelta.invoke(delta);
    }

    public boolean isActive() {
        return (Boolean) active.getValue();
    }

    /** Runs block with this as its scroll scope; priorities are not ranked here. */
    public Object compute(ScrollPriority priority, ScrollBlock block, SuspendFrame frame) {
        active.setValue(true);
        SuspendFrame done = new SuspendFrame() {
            @Override
            public CoroutineContext getContext() {
                return frame.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                active.setValue(false);
                frame.resumeWith(result);
            }
        };
        Object result;
        try {
            result = block.invoke(this, done);
        } catch (RuntimeException | Error e) {
            active.setValue(false);
            throw e;
        }
        if (result != CoroutineSingletons.COROUTINE_SUSPENDED) active.setValue(false);
        return result;
    }
}
