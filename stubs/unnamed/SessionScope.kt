// Stand-in for kotlinx.coroutines' read-only StateFlow view (asStateFlow) under a renamed name.
package unnamed

import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.StateFlow

@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class SessionScope(flow: StateFlow<Any?>, job: Any?) : StateFlow<Any?> by flow
