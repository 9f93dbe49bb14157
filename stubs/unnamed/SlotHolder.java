// Stand-in for a holder of the one job that may run at a time: a new run replaces the job in slot and runs task.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function2;

public final class SlotHolder {
    public final AtomicReference slot = new AtomicReference();
    /** The suspend block each run executes, with its coroutine scope. */
    public final Function2 task;

    public SlotHolder(Function2 task) {
        this.task = task;
    }
}
