/*
 * Tests a connector that fetches a token, opens a session socket to a local gateway and publishes
 * the session, its status and any error message through a state flow. Each test starts the gateway
 * and gives the connector a new state flow and a token source that calls the swappable token
 * lambda, so a test can change what the next fetch returns. The helpers read the published state
 * as a RemoteUiState. run drives SessionConnectorTask with a kind byte: the tests use 1 to start a
 * session and 2 to stop it.
 */
package unnamed

import com.ixvoro.os.R
import java.net.ProtocolException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.SessionGateway

@RunWith(RobolectricTestRunner::class)
class SessionConnectorTest {
    private val gateway = SessionGateway()
    private val connector = SessionConnector()
    /**
     * Obtained once per test instance; the default token lambda returns it, and
     * failuresBecomeMessages switches back to it after trying bad tokens.
     */
    private val signedIn = TokenProvider().getToken("app-gateway", "account-1").value
    /**
     * Read on every fetch, so reassigning it changes the token that the next start sees.
     */
    private var token: () -> String = { signedIn }

    @Before
    fun setUp() {
        gateway.start()
        // A new state flow for each test, so no session or error carries over from an earlier
        // test.
        connector.state = MutableStateFlow(SessionState(null, false, null, null))
        connector.tokenSource = object : TokenSource {
            override suspend fun fetchToken() = token()
        }
    }

    @After
    fun tearDown() {
        // The connector is cleared while the gateway still runs, and the gateway is closed after
        // it.
        connector.clear()
        gateway.close()
    }

    /**
     * Fails with a ClassCastException if the published state is not a RemoteUiState.
     */
    private fun shown() = connector.state!!.value as RemoteUiState

    /**
     * Nullable, so a test can see that a stop left no session.
     */
    private fun session() = shown().session as Session?

    private fun await(session: Session, status: RemoteStatus) =
        runBlocking { withTimeout(10_000) { session.status.first { it == status } } }

    /**
     * Runs the task to completion on a blocking scope; kind is narrowed to a byte.
     */
    private fun run(kind: Int) = runBlocking { SessionConnectorTask(connector, null, kind.toByte()).invoke(this) }

    @Test
    fun connectOpensASocketWithTheBearerTokenAndPublishesTheSession() {
        runBlocking { connector.connect() }
        val session = session()!!
        await(session, RemoteStatus.RUNNING)
        // One connect opens exactly one socket on the gateway.
        assertEquals(1, gateway.open.get())
        // The status change is published as a new state, so the screen sees it.
        assertSame(session, shown().session)
        assertEquals(RemoteStatus.RUNNING, shown().session.status)
    }

    @Test
    fun startingAgainClosesTheFirstAndStopClosesAndClears() {
        run(1)
        val first = session()!!
        assertEquals(RemoteStatus.RUNNING, first.status.value)
        assertFalse(shown().busy)
        // A second start stops the first session and publishes a new one; the gateway records one
        // close with 1000, the normal WebSocket closure code.
        run(1)
        await(first, RemoteStatus.STOPPED)
        val second = session()!!
        assertNotSame(first, second)
        assertEquals(listOf(1000), gateway.closeCodes)
        // Kind 2 removes the session from the state and closes its socket, recording a second
        // 1000.
        run(2)
        assertNull(session())
        await(second, RemoteStatus.STOPPED)
        assertEquals(listOf(1000, 1000), gateway.closeCodes)
    }

    @Test
    fun failuresBecomeMessages() {
        // Both a token source that throws FatalException and a token the gateway refuses end as
        // account_required, with busy cleared.
        token = { throw FatalException("no account") }
        run(1)
        assertEquals(R.string.account_required, shown().errorRes)
        assertFalse(shown().busy)
        token = { "revoked" }
        run(1)
        assertEquals(R.string.account_required, shown().errorRes)
        token = { signedIn }
        // With zero capacity the gateway turns the session away, which is shown as
        // remote_capacity.
        gateway.capacity = 0
        run(1)
        assertEquals(R.string.remote_capacity, shown().errorRes)
        // With the gateway closed the connection fails: the message is network_error and the
        // published session is FAILED.
        gateway.close()
        run(1)
        assertEquals(R.string.network_error, shown().errorRes)
        assertEquals(RemoteStatus.FAILED, shown().session.status)
    }

    @Test
    fun aFailedSocketFailsItsSession() {
        run(1)
        val session = session()!!
        val refused = ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'")
        // Fails the socket directly, as the network layer would on a protocol error; the session
        // keeps that exact exception as its failure.
        SocketState.failWebSocket(session.webSocket, refused, 6)
        await(session, RemoteStatus.FAILED)
        assertSame(refused, session.failure)
        assertEquals(RemoteStatus.FAILED, shown().session.status)
        // A socket failure after the session ran sets FAILED but publishes no error message.
        assertTrue(shown().errorRes == null)
    }
}
