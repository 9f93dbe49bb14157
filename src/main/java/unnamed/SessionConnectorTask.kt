package unnamed

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * The remote-session actions the settings screen launches. Kind 1 starts a session and stays busy until
 * the gateway reports it running or it fails; kind 2 stops it.
 */
class SessionConnectorTask(
    @JvmField val connector: SessionConnector,
    completion: Continuation<*>?,
    @JvmField val kind: Byte
) : suspend (CoroutineScope) -> Unit, Connectable {

    override suspend fun invoke(scope: CoroutineScope) {
        if (kind.toInt() != 1) {
            connector.disconnect()
            return
        }
        // Busy, with any earlier error cleared; then busy again off, keeping the error this run left.
        setBusy(true, 5)
        try {
            connector.connectAndReportErrors(this)
        } finally {
            setBusy(false, 13)
        }
    }

    override suspend fun connect(): Any? {
        connector.connect()
        val session = (connector.state!!.value as SessionState).session as Session
        val status = (session.status as StateFlow<Any?>).first {
            it == RemoteStatus.RUNNING || it == RemoteStatus.FAILED || it == RemoteStatus.STOPPED
        }
        if (status != RemoteStatus.RUNNING) throw session.failure ?: IOException("The gateway closed the session")
        return Unit
    }

    private fun setBusy(busy: Boolean, defaults: Int) {
        val state = connector.state!!
        do {
            val current = state.value
        } while (!state.compareAndSet(current, SessionState.copy(current as SessionState, null, busy, null, null, defaults)))
    }
}
