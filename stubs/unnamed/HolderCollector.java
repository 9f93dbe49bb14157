// Stand-in for kotlinx.coroutines' distinctUntilChanged collector under the first commit's name.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class HolderCollector implements SuspendInvoker {
    public final byte kind;
    public Holder holder;
    public SuspendInvoker collector;

    public HolderCollector(byte kind) {
        this.kind = kind;
    }

    /** Hands a value on only when it differs from the last one handed on (the first always goes). */
    @Override
    public Object emit(Object value, Continuation continuation) {
        Object previous = holder.value;
        if (previous != Uninitialized.INSTANCE && Intrinsics.areEqual(previous, value)) return kotlin.Unit.INSTANCE;
        holder.value = value;
        return collector.emit(value, continuation);
    }
}
