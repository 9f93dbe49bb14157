// Stands in for androidx.lifecycle's viewModelScope (ScopeKt) and kotlinx.coroutines' launch with defaults
// (BuildersKt) as the first commit calls them: a scope per view model, and launching a suspend lambda in it.
package unnamed

import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object ScopeKt {
    private val scopes = WeakHashMap<Any, CoroutineScope>()

    @JvmStatic
    fun viewModelScopeOf(viewModel: Any): CoroutineScope =
        synchronized(scopes) { scopes.getOrPut(viewModel) { CoroutineScope(SupervisorJob() + Dispatchers.Default) } }

    /** The view model is cleared: what its scope runs is cancelled. */
    @JvmStatic
    fun cancelScope(viewModel: Any) {
        synchronized(scopes) { scopes.remove(viewModel) }?.cancel()
    }
}

object BuildersKt {
    /** Launches [block], a suspend lambda taking the scope and its continuation (a Kotlin Function2). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun `launch$default`(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) {
            suspendCoroutineUninterceptedOrReturn<Any?> {
                (block as (Any?, Any?) -> Any?).invoke(this, it)
            }
        }
}
