/*
 * Keeps page indices, the drag flag and the page count as observable state, and forwards scrolling
 * to a ScrollLogic made from a helper that captures this object. Whether the pager can scroll
 * forward or backward comes from derived states, read through getValue on each call, and
 * isDismissible reports the backward one. The constructor sets the int and boolean states before
 * it builds scrollState and the derived states. Saver is one shared handle built from two factory
 * blocks.
 */
package unnamed;

import kotlin.Unit;

import java.lang.invoke.VarHandle;

public final class PagerState implements PagerLogic {
    public final InteractionTracker scope;
    public final DerivedValue canScrollBackwardState;
    public final DerivedValue canScrollForwardState;
    public final MutableValue isDragging;
    public final IntState pageCount;
    public final ScrollLogic scrollState;
    public final IntState currentPage;
    public final IntState targetPage;
    public final IntState maxPosition;
    public float rawOffset;

    public PagerState(int initial) {
        // initial only seeds maxPosition, current and target pages start at 0, and rawOffset keeps
        // its default of 0.0f.
        this.maxPosition = new IntState(initial);
        this.currentPage = new IntState(0);
        this.targetPage = new IntState(0);
        this.isDragging = StateKt.mutableStateOf(Boolean.FALSE);
        this.scope = ComposeKt.newInteractionTracker();
        this.pageCount = new IntState(Integer.MAX_VALUE);
        ScrollHelper compute = new ScrollHelper((byte) 8);
        compute.first = this;
        // Each fence orders the stored this ahead of handing the helper on, so the factory
        // receives a fully written helper.
        VarHandle.storeStoreFence();
        this.scrollState = ScrollableHelper.create(compute);
        LazyInit canScrollBackwardBlock = new LazyInit((byte) 0);
        canScrollBackwardBlock.first = this;
        VarHandle.storeStoreFence();
        this.canScrollBackwardState = DerivedStateKt.derivedStateOf(canScrollBackwardBlock);
        LazyInit canScrollForwardBlock = new LazyInit((byte) 1);
        canScrollForwardBlock.first = this;
        VarHandle.storeStoreFence();
        this.canScrollForwardState = DerivedStateKt.derivedStateOf(canScrollForwardBlock);
    }

    @Override
    public final boolean canScrollForward() {
        // Unboxing throws NullPointerException if the derived value is null.
        return (Boolean) this.canScrollForwardState.getValue();
    }

    @Override
    public final Object compute(ScrollPriority priority, ScrollBlock block, SuspendFrame frame) {
        Object result = this.scrollState.compute(priority, block, frame);
        // Suspension is passed up; otherwise the scroll result is replaced with Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final boolean isActive() {
        return this.scrollState.isActive();
    }

    @Override
    public final boolean isDismissible() {
        // Dismissible exactly when the pager can scroll backward.
        return ((Boolean)this.canScrollBackwardState.getValue()).booleanValue();
    }

    @Override
    public final float scale(float delta) {
        return this.scrollState.scale(delta);
    }

    public static final ContentCaptureHandle Saver = StateFactory.create(new SaverFirst((byte) 0), new SaverSecond((byte) 29));
}
