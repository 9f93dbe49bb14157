// Stand-in for kotlinx.coroutines' MutableStateFlow() factory under a renamed name.
package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class StateFlows {
    public static MutableStateFlow<Object> of(Object value) {
        return StateFlowKt.MutableStateFlow(value);
    }
}
