package unnamed

import android.media.MediaCodec
import android.util.CloseGuard
import com.ixvoro.os.R
import java.net.ProtocolException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Random
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import okio.ByteString.Companion.toByteString

/**
 * Owns at most one live session. state holds a SessionState whose session is swapped in by connect
 * and cleared by disconnect and onCleared.
 */
class SessionConnector(

): BaseViewModel() {

    @JvmField
    var tokenSource: TokenSource? = null

    @JvmField
    var state: kotlinx.coroutines.flow.MutableStateFlow<Any?>? = null

    @JvmField
    var sessionScope: SessionScope? = null

    @JvmField
    var dispatcher: kotlinx.coroutines.Job? = null

    /**
     * Failures are not thrown. Each one becomes a message resource stored in the state, and only
     * cancellation propagates.
     */
    suspend fun connectAndReportErrors(
        connectable: Connectable
    ): Any? {
        val v1 = this.state
        try {
            connectable.connect()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not shown to the user as a network error.
            throw e
        } catch (e: FatalException) {
            // This is a compare-and-set retry loop. If another writer changes state between the
            // read and the write, the copy is rebuilt from the newer value.
            do {
                val value = v1!!.value
            } while (!v1!!.compareAndSet(
                    value,
                    SessionState.copy(value as SessionState, null, false, null, Integer(R.string.account_required), 7)
                )
            )
        } catch (e: RetryableException) {
            do {
                val value = v1!!.value
                // HTTP 503 shows remote_capacity. Any other retryable code shows the generic
                // network error.
                val message = if (e.code == 503) R.string.remote_capacity else R.string.network_error
            } while (!v1!!.compareAndSet(
                    value,
                    SessionState.copy(value as SessionState, null, false, null, Integer(message), 7)
                )
            )
        } catch (e: Exception) {
            do {
                val value = v1!!.value
            } while (!v1!!.compareAndSet(
                    value,
                    SessionState.copy(value as SessionState, null, false, null, Integer(R.string.network_error), 7)
                )
            )
        }
        return Unit
    }

    /**
     * Closes the open session so the socket does not outlive the ViewModel. A null state makes the
     * !! throw.
     */
    public override fun onCleared() {

        val httpClient = (state!!.value as SessionState).session
        if (httpClient != null) {
            httpClient.close()
        }

    }

    /**
     * Any existing session is closed first, then a new token is fetched and a new socket opened.
     * The new session is published in state even when the handshake is failed immediately on the
     * extensions check.
     */
    suspend fun connect(): Any? {
        val currentSession = (state!!.value as SessionState).session
        if (currentSession != null) {
            currentSession.close()
        }
        val token: String = tokenSource!!.fetchToken()
        val holder = Holder(6)
        holder.owner = this
        val localSession = Session()
        localSession.callback = holder
        val config = ConfigBuilder().run {
            // Pings go out every 20 seconds. A read timeout of 0 leaves reads without a timeout,
            // so an idle socket is not dropped.
            val baseDuration = Durations.checkDuration("interval", 20L, TimeUnit.SECONDS)
            this.pingIntervalMillis = baseDuration
            val baseDuration2 = Durations.checkDuration("timeout", 0L, TimeUnit.MILLISECONDS)
            this.readTimeoutMillis = baseDuration2
            this.followRedirects = false
            this.followSslRedirects = false
            this.build()
        }
        localSession.client = config

        val gestureListener = Listener(3)
        gestureListener.session = localSession

        val decoder = FrameDecoder()
        decoder.listener = gestureListener
        decoder.lock = Any()
        decoder.running = true
        decoder.bufferInfo = MediaCodec.BufferInfo()
        localSession.decoder = decoder
        val frames = MutableStateFlow<Any?>(null)
        localSession.frames = frames
        val frameState = SessionScope(frames, null)
        localSession.frameState = frameState
        localSession.status = MutableStateFlow<Any?>(null)

        val tags = NoEffect.INSTANCE
        val headersBuilder = HeaderListBuilder()
        val socketUrl = "wss://app-gateway.example/api/session/ws"
        // the HTTP client is given the http(s) form of the socket URL
        var url = socketUrl
        if (socketUrl.startsWith("ws:", true)) {
            url = "http:://app-gateway.example/api/session/ws"
        } else if (socketUrl.startsWith("wss:", true)) {
            url = "https://app-gateway.example/api/session/ws"
        }
        val urlBuilder = UrlBuilder()
        urlBuilder.parse(null, url)
        val requestUrl = urlBuilder.build()
        headersBuilder.add("Authorization", "Bearer $token")
        val headers = HeaderLists.build(headersBuilder)
        val requestTags = tags.toMap()
        val taskRunner = config.taskRunner
        val random = Random()
        val pingInterval = config.pingIntervalMillis
        val minimumDeflateSize = config.minWebSocketMessageToCompress
        val closeTimeout = config.webSocketCloseTimeout

        val realWebSocket = SocketState()
        realWebSocket.listener = localSession
        realWebSocket.random = random
        realWebSocket.pingIntervalMillis = pingInterval
        realWebSocket.extensions = null
        realWebSocket.minimumDeflateSize = minimumDeflateSize
        realWebSocket.webSocketCloseTimeout = closeTimeout
        realWebSocket.taskQueue = taskRunner.newQueue()
        realWebSocket.pongQueue = ArrayDeque<Any?>()
        realWebSocket.messageAndCloseQueue = ArrayDeque<Any?>()
        realWebSocket.receivedCloseCode = -1

        // The handshake key is 16 random bytes in base64, which is always 24 characters.
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        val key = bytes.toByteString().base64()
        realWebSocket.key = key

        // The handshake sets the extensions header itself. A caller-supplied one fails the socket,
        // and no request is sent.
        if (headers.get("Sec-WebSocket-Extensions") != null) {
            val failure = ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'")
            SocketState.failWebSocket(realWebSocket, failure, 6)
        } else {
            // Copies every client setting, then applies the socket's protocol rules and its own
            // listener factory.
            val webSocketClient = ConfigBuilder().run {
                this.dispatcher = config.dispatcher
                this.connectionPool = config.connectionPool
                this.interceptors.addAll(config.interceptors)
                this.networkInterceptors.addAll(config.networkInterceptors)
                this.fastFallback = config.fastFallback
                this.retryOnConnectionFailure = config.retryOnConnectionFailure
                this.authenticator = config.authenticator
                this.followRedirects = config.followRedirects
                this.followSslRedirects = config.followSslRedirects
                this.cookieJar = config.cookieJar
                this.cache = config.cache
                this.dns = config.dns
                this.proxy = config.proxy
                this.proxySelector = config.proxySelector
                this.proxyAuthenticator = config.proxyAuthenticator
                this.socketFactory = config.socketFactory
                this.sslSocketFactory = config.sslSocketFactory
                this.protocols = config.protocols
                this.hostnameVerifier = config.hostnameVerifier
                this.certificatePinner = config.certificatePinner
                this.callTimeoutMillis = config.callTimeoutMillis
                this.connectTimeoutMillis = config.connectTimeoutMillis
                this.readTimeoutMillis = config.readTimeoutMillis
                this.writeTimeoutMillis = config.writeTimeoutMillis
                this.pingIntervalMillis = config.pingIntervalMillis
                this.webSocketCloseTimeout = config.webSocketCloseTimeout
                this.minWebSocketMessageToCompress = config.minWebSocketMessageToCompress
                this.routeDatabase = config.routeDatabase
                this.taskRunner = config.taskRunner
                this.eventListenerFactory = ListenerFactory(9)
                // h2_prior_knowledge must stand alone. Otherwise http/1.1 is required, http/1.0
                // and null are rejected, and SPDY_3 is dropped.
                val protocolList = ArrayList<Any?>(SocketState.PROTOCOLS)
                if (!protocolList.contains(HttpProtocol.H2_PRIOR_KNOWLEDGE) && !protocolList.contains(HttpProtocol.HTTP_1_1)) {
                    ListenerFactory.throwWithList(protocolList, "protocols must contain h2_prior_knowledge or http/1.1: ")
                    return null
                }
                if (protocolList.contains(HttpProtocol.H2_PRIOR_KNOWLEDGE) && protocolList.size > 1) {
                    ListenerFactory.throwWithList(protocolList, "protocols containing h2_prior_knowledge cannot use other protocols: ")
                    return null
                }
                if (protocolList.contains(HttpProtocol.HTTP_1_0)) {
                    ListenerFactory.throwWithList(protocolList, "protocols must not contain http/1.0: ")
                    return null
                }
                if (protocolList.contains(null)) {
                    throw IllegalArgumentException("protocols must not contain null")
                }
                protocolList.remove(HttpProtocol.SPDY_3)
                // Cached routes belong to the old protocol list, so a changed list clears
                // routeDatabase.
                if (protocolList != this.protocols) {
                    this.routeDatabase = null
                }

                val unmodifiableList = Collections.unmodifiableList(protocolList)
                this.protocols = unmodifiableList

                this.build()
            }
            val requestBuilder = PhotoUploadClient()
            val emptyTags = NoEffect.INSTANCE
            requestBuilder.uploadFolderId = emptyTags
            requestBuilder.factory = requestUrl
            requestBuilder.auth = "GET"
            // Tags are copied into a new map only when non-empty; an empty map keeps the shared
            // empty instance.
            requestBuilder.uploadFolderId = if (!requestTags.isEmpty()) {
                LinkedHashMap(requestTags)
            } else {
                emptyTags
            }
            requestBuilder.requestCounter = headers.newBuilder()

            (requestBuilder.requestCounter as HeaderListBuilder).add("Upgrade", "websocket")
            (requestBuilder.requestCounter as HeaderListBuilder).add("Connection", "Upgrade")
            (requestBuilder.requestCounter as HeaderListBuilder).add("Sec-WebSocket-Key", key)
            (requestBuilder.requestCounter as HeaderListBuilder).add("Sec-WebSocket-Version", "13")
            (requestBuilder.requestCounter as HeaderListBuilder).add("Sec-WebSocket-Extensions", "permessage-deflate")

            val request = requestBuilder.buildRequest()
            val realCall = HttpCall(webSocketClient, request)
            realWebSocket.call = realCall

            val callback = ClientHelper(24)
            callback.webSocket = realWebSocket
            callback.request = request

            // A call executes once. A second attempt throws "Already Executed".
            if (!realCall.executed.compareAndSet(false, true)) {
                throw IllegalStateException("Already Executed")
            }
            // The guard reports when the response body is never closed.
            val closeGuard = CloseGuard()
            closeGuard.open("response.body().close()")
            realCall.closeGuard = closeGuard

            val dispatcher = webSocketClient.dispatcher
            val queuedCall = QueuedCall()
            queuedCall.httpCall = realCall
            queuedCall.callbackHolder = CallbackHolder(callback)
            queuedCall.callsPerHost = AtomicInteger(0)
            // The call is queued under the dispatcher's lock, and promoteAndExecute is then asked
            // to start queued calls.
            synchronized(dispatcher) {
                (dispatcher.auth as ArrayDeque<Any?>).add(queuedCall)
            }
            dispatcher.startReadyCalls()
        }

        // Published after the call is queued, so the state never points at a socket without a
        // call.
        localSession.webSocket = realWebSocket

        val sessionState = this.state
        do {
            val current = sessionState!!.value
        } while (!sessionState!!.compareAndSet(
                current,
                SessionState.copy(current as SessionState, null, false, localSession, null, 11)
            )
        )

        return Unit
    }

    /**
     * Closes the current session if one exists, then clears it from state. With no session, only
     * the state is rewritten.
     */
    fun disconnect() {

        val state2 = state

        val value = state2!!.value
        val localSession2 = (value as SessionState).session
        localSession2?.close()
        do {
            val current = state2.value
        } while (!state2.compareAndSet(
                current,
                SessionState.copy(current as SessionState, null, false, null, null, 11)
            )
        )
    }
}
