package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/** The device manifest's entries are the releases, each naming the models it is for. */
typealias DeviceEntry = DownloadRequest

/** The phones the OS supports, each entry with its release. */
class DeviceManifest(@JvmField val devices: List<DeviceEntry>) {
    /** The release for a phone that reports [product] in fastboot. */
    fun releaseFor(product: String?): DownloadRequest? = devices.firstOrNull { it.product == product }

    companion object {
        @JvmStatic
        fun parse(text: String): DeviceManifest =
            DeviceManifest(Json.parseToJsonElement(text).jsonObject.getValue("devices").jsonArray.map { device ->
                val entry = device.jsonObject
                fun text(key: String) = entry.getValue(key).jsonPrimitive.content
                DownloadRequest(
                    entry["manufacturer"]?.jsonPrimitive?.content,
                    (entry["models"] as JsonArray?).orEmpty().map { it.jsonPrimitive.content },
                    text("product"), text("name"), text("version"), text("build"), text("date"),
                    entry.getValue("files").jsonArray.map { file ->
                        val fields = file as JsonObject
                        fun field(key: String) = fields.getValue(key).jsonPrimitive
                        ReleaseFile(field("name").content, field("size").long, field("digest").content, field("url").content)
                    },
                )
            })
    }
}

/** Fetches the device manifest from the image server. */
class DeviceManifestSource(@JvmField val url: String = "https://os.cloudhost.example/devices.json") {
    suspend fun fetch(): DeviceManifest = withContext(Dispatchers.IO) {
        val connection = URI(url).toURL().openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 60000
            if (connection.url.protocol != "https") throw IOException("Insecure manifest URL")
            if (connection.responseCode != 200) throw IOException("Image server ${connection.responseCode}")
            DeviceManifest.parse(connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
        } finally {
            connection.disconnect()
        }
    }

    /** [fetch] called from a hand-written coroutine: the manifest, or the suspension marker. */
    fun fetchManifest(continuation: kotlin.coroutines.Continuation<Any?>): Any? =
        (::fetch as suspend () -> Any?).startCoroutineUninterceptedOrReturn(continuation)
}
