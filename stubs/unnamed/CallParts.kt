// Stands in for OkHttp's dispatcher internals (thread factory, client name, queued call) and Android's timeout and handler holders for PhotoUploadClient's dispatcher and timeout roles.
package unnamed

import java.io.IOException
import java.util.concurrent.ThreadFactory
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

/** A call's client, whose dispatcher runs it. */
class CallClient(@JvmField val dispatcher: PhotoUploadClient)

/** The work of a call; a failure before it runs is kept. */
class HttpCall(@JvmField val client: CallClient, private val work: Runnable) {
    var failure: IOException? = null

    fun releaseOnFailure(failure: IOException) {
        this.failure = failure
    }

    fun execute() = work.run()
}

class CallbackHolder(@JvmField val callback: Any?)

/** A call in the dispatcher; when run it does its work, then tells the dispatcher it finished. */
class QueuedCall(@JvmField val httpCall: HttpCall, @JvmField val callbackHolder: CallbackHolder) : Runnable {
    @JvmField
    var callsPerHost = AtomicInteger(0)

    override fun run() {
        try {
            httpCall.execute()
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
