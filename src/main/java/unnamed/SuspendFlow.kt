/*
 * Invoked as a suspending function of a CoroutineScope, it picks one of three paths by kind: 0
 * runs ConnectTask inside a new coroutineScope, 1 passes gestures from source to a ScopeTask, and
 * any other value builds a Pipeline around transport for forEachGesture.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class SuspendFlow(
    private val source: Source,
    private val transport: Transport,
    private val kind: Byte
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope): Unit =
        run()

    private suspend fun run() {
        when (kind.toInt()) {
            0 -> {
                coroutineScope(ConnectTask(source, transport))
            }
            1 -> {
                forEachGesture(source, ScopeTask(transport))
            }
            else -> {
                val action = ViewAction(0).apply { target = transport }
                val callback = ViewCallback(0).apply { target = transport }
                val secondCallback = ViewCallback(1).apply { target = transport }
                val handler = ViewHandler(13).apply { target = transport }
                // The adapters wrap action and callback, not transport, so transport is reached
                // only through the view objects.
                val actionAdapter = ActionAdapter(4).apply { target = action }
                val callbackAdapter = CallbackAdapter(16).apply { target = callback }
                val session = Session(9)
                forEachGesture(source, Pipeline(session, actionAdapter, handler, secondCallback, callbackAdapter))
            }
        }
    }
}
