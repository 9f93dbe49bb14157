// Stand-in for kotlinx.coroutines' Flow as the first commit calls it (collect with an explicit continuation).
package unnamed;

import kotlin.coroutines.Continuation;

public interface Flow {
    Object collect(SuspendInvoker collector, Continuation continuation);
}
