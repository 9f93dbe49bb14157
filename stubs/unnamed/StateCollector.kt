// Stands in for Compose's collectAsState: a state that takes each value a StateFlow emits, collected in a scope.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object StateCollector {
    @JvmStatic
    fun collect(flow: StateFlow<*>, scope: CoroutineScope): MutableValue {
        val state = MutableValue(flow.value)
        scope.launch { flow.collect { state.value = it } }
        return state
    }
}
