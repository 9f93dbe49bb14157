package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A supported phone: its maker and model names as the phone reports them, and the product its releases name. */
class DeviceEntry(@JvmField val manufacturer: String?, @JvmField val models: List<String>, @JvmField val product: String)

/** The phones the OS supports, from the image server's device manifest. */
class DeviceManifest(@JvmField val devices: List<DeviceEntry>) {
    companion object {
        @JvmStatic
        fun parse(text: String): DeviceManifest =
            DeviceManifest(Json.parseToJsonElement(text).jsonObject.getValue("devices").jsonArray.map {
                val entry = it.jsonObject
                DeviceEntry(
                    entry["manufacturer"]?.jsonPrimitive?.content,
                    entry["models"]?.jsonArray.orEmpty().map { model -> model.jsonPrimitive.content },
                    entry.getValue("product").jsonPrimitive.content,
                )
            })
    }
}

/** Reads a file of the image server over HTTPS. */
internal suspend fun fetchImageServer(url: String): ByteArray = withContext(Dispatchers.IO) {
    val connection = URI(url).toURL().openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 15000
        connection.readTimeout = 60000
        if (connection.url.protocol != "https") throw IOException("Insecure URL")
        if (connection.responseCode != 200) throw IOException("Image server ${connection.responseCode}")
        connection.inputStream.use { it.readBytes() }
    } finally {
        connection.disconnect()
    }
}

/** Fetches the device manifest from the image server. */
class DeviceManifestSource(@JvmField val url: String = "https://os.cloudhost.example/devices.json") {
    suspend fun fetch(): DeviceManifest = DeviceManifest.parse(String(fetchImageServer(url), Charsets.UTF_8))

    /** [fetch] called from a hand-written coroutine: the manifest, or the suspension marker. */
    fun fetchManifest(continuation: kotlin.coroutines.Continuation<Any?>): Any? =
        (::fetch as suspend () -> Any?).startCoroutineUninterceptedOrReturn(continuation)
}

/** Fetches the signed image manifest and its signature, and has SignedArchiveLoader check and read them. */
class ImageManifestSource(@JvmField val url: String = "https://os.cloudhost.example/images/manifest.json") {
    suspend fun fetchVerified(): ImageManifest {
        val manifest = fetchImageServer(url)
        val signature = String(fetchImageServer("$url.sig"), Charsets.UTF_8)
        val check = SignedArchiveLoader(manifest, signature, null, 1.toByte())
        return kotlinx.coroutines.coroutineScope {
            suspendCoroutineUninterceptedOrReturn<Any?> { check.invoke(this, it) } as ImageManifest
        }
    }
}
