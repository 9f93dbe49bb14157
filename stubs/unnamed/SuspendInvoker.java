// Stand-in for kotlinx.coroutines' FlowCollector under the first commit's name.
package unnamed;

import kotlin.coroutines.Continuation;

/** A real kotlinx FlowCollector; the first commit also calls its emit invoke, with the continuation passed explicitly. */
public interface SuspendInvoker extends kotlinx.coroutines.flow.FlowCollector<Object> {
    default Object invoke(Object value, Object continuation) {
        return emit(value, (Continuation) continuation);
    }
}
