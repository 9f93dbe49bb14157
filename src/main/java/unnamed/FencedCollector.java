package unnamed;

import java.lang.invoke.VarHandle;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class FencedCollector implements Flow {
    public Flow delegate;

    @Override
    public final Object collect(SuspendInvoker suspendInvoker, Continuation continuation) {
        Holder holder = new Holder();
        holder.value = Uninitialized.INSTANCE;
        Flow flow = this.delegate;
        HolderCollector holderCollector = new HolderCollector((byte) 0);
        holderCollector.holder = holder;
        holderCollector.collector = suspendInvoker;
        // The fence publishes the holder and collector fields before the collector is handed to
        // another flow.
        VarHandle.storeStoreFence();
        // Any result other than COROUTINE_SUSPENDED becomes Unit.
        return flow.collect(holderCollector, continuation) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;
    }
}
