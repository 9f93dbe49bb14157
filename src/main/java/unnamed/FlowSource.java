/*
 * collect packs the caller's collector and a new shared flow into a CollectorHolder, then runs a
 * CollectJob inside the stored scope. Content reads a holder from state on each composition and
 * hands it to source.render. While state is still null, Content draws nothing and only registers
 * itself to run again. Both functions lean on the fields state, source and scope being set
 * beforehand.
 */
package unnamed;

import kotlin.Unit;

import java.lang.invoke.VarHandle;

public final class FlowSource implements FlowProducer {
    public MutableValue state;
    public Source source;
    public Scope scope;

    @Override
    public final Object collect(Collector collector, CollectFrame frame) {
        var shared = new CollectorHolder();
        shared.collector = collector;
        shared.flow = Suspend.createSharedFlow(0, 7, null);
        VarHandle.storeStoreFence();
        // getClass() throws NullPointerException here when scope is null, before any block is
        // built.
        Scope writeScope = this.scope;
        CollectJob collectJob = new CollectJob(this, shared, null, (byte) 1);
        ScrollPriority priority = ScrollPriority.Default;
        writeScope.getClass();
        Object result = Suspend.withContext(new CollectBlock(writeScope, collectJob, null), frame);
        // Suspension is passed up; a completed run reports Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public final void Content(ComposableFunction content, Composer composer, int changed) {
        composer.startRestartGroup(723898654);
        changed |= composer.changedInstance(this) ? 32 : 16;
        if (composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
            CollectorHolder value2 = (CollectorHolder) state.getValue();
            // Null state ends the restart group and returns early, so the endRestartGroup further
            // down must not run a second time for this call.
            if (value2 == null) {
                RestartScope endRestartGroup = composer.endRestartGroup();
                if (endRestartGroup != null) {
                    UpdateLambda update = new UpdateLambda((byte) 0);
                    update.first = this;
                    update.second = content;
                    VarHandle.storeStoreFence();
                    // The update lambda keeps this and content so that the composer can call
                    // Content again on recomposition.
                    endRestartGroup.updateScope = update;
                }
                return;
            }
            source.render(value2, value2.collector, content, composer, 384);
        }
        else composer.skipToGroupEnd();
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            UpdateLambda update = new UpdateLambda((byte) 1);
            update.first = this;
            update.second = content;
            VarHandle.storeStoreFence();
            endRestartGroup.updateScope = update;
        }
    }
}
