// Stands in for OkHttp's dispatcher internals (thread factory, client name, call, queued call) and Android's timeout and handler holders for PhotoUploadClient's dispatcher and timeout roles.
package unnamed

import android.util.CloseGuard
import java.io.IOException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(private val name: String, private val daemon: Boolean) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, name).apply { isDaemon = daemon }
}

object HttpUtil {
    const val clientName = "OkHttp"
}

fun interface FailureListener {
    fun onFailed(failure: IOException)
}

/**
 * OkHttp's RealCall: one request on a client, executed once. Its work runs when the dispatcher runs the
 * queued call; a failure before it runs is kept.
 */
class HttpCall(@JvmField val client: ConfigBuilder, private val work: (QueuedCall) -> Unit) {
    @JvmField
    val executed = AtomicBoolean()

    @JvmField
    var closeGuard: CloseGuard? = null

    var failure: IOException? = null

    /** A WebSocket upgrade: OkHttp does the handshake and tells the queued call's callback (a ClientHelper). */
    constructor(client: ConfigBuilder, request: JmapRepository) : this(client, { queued ->
        val callback = queued.callbackHolder.callback as ClientHelper
        (callback.webSocket as SocketState).open(client, request, callback)
    })

    fun releaseOnFailure(failure: IOException) {
        this.failure = failure
    }

    fun execute(call: QueuedCall) = work(call)
}

class CallbackHolder(@JvmField val callback: Any?)

/** A call in the dispatcher; when run it does its work, then tells the dispatcher it finished. */
class QueuedCall() : Runnable {
    lateinit var httpCall: HttpCall
    lateinit var callbackHolder: CallbackHolder

    @JvmField
    var callsPerHost = AtomicInteger(0)

    constructor(httpCall: HttpCall, callbackHolder: CallbackHolder) : this() {
        this.httpCall = httpCall
        this.callbackHolder = callbackHolder
    }

    override fun run() {
        try {
            httpCall.execute(this)
        } catch (e: IOException) {
            (callbackHolder.callback as FailureListener).onFailed(e)
        } finally {
            httpCall.client.dispatcher.onCallFinished(this)
        }
    }
}

/** Something that expires when its timeout fires. */
fun interface TimeoutToken {
    fun expire()
}

/** Fires [token]'s timeout: drops it from [owner]'s pending map, then expires it. */
class TimeoutRunnable(private val kind: Int) : Runnable {
    var owner: PhotoUploadClient? = null
    var token: TimeoutToken? = null

    override fun run() {
        val client = owner!!
        synchronized(client.requestCounter!!) { (client.uploadFolderId as MutableMap<Any?, Any?>).remove(token) }
        token!!.expire()
    }
}

/** Holds a main-thread handler. */
class HandlerHolder(@JvmField val handler: Any?) {
    companion object {
        /** The creation-extras key of a view model's key. */
        @JvmField
        val viewModelKey = ExtrasKey()
    }
}
