package unnamed

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

typealias RequestBody = JsonObject

/**
 * The request TrustedHostFetcher runs on its dispatcher: a trusted HTTPS host only, the bearer
 * token, an optional JSON body; a reply other than 2xx throws HttpStatusException, and one longer
 * than [maxBytes] is refused.
 */
class FetchRequest(
    val url: String,
    val method: String,
    val token: String,
    val body: RequestBody?,
    val maxBytes: Int,
    completion: Any?
) : suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope): ByteArray {
        TrustedHostFetcher.checkHost(url)
        val connection = TrustedHostFetcher.openConnection(url, method)
        try {
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                val bytes = body.toString().toByteArray()
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                throw HttpStatusException(code)
            }
            val bytes = connection.inputStream.use { it.readNBytes(maxBytes + 1) }
            if (bytes.size > maxBytes) {
                throw IOException("Response too large")
            }
            return bytes
        } finally {
            connection.disconnect()
        }
    }
}

/** Fetches a signed download link (no token) from a trusted host, up to [maxBytes]. */
class FileDownloader {
    suspend fun fetch(url: String, maxBytes: Int): ByteArray = TrustedHostFetcher.fetch(url, "", "GET", null, maxBytes)

    companion object {
        @JvmField
        val shared = FileDownloader()
    }
}

/** The body of JmapRepository.uploadStream: PUTs one part to its upload URL and returns the part's ETag. */
fun uploadPart(url: String, length: Long, stream: InputStream, completion: Any?): suspend CoroutineScope.() -> String? = {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "PUT"
        connection.doOutput = true
        connection.setFixedLengthStreamingMode(length)
        connection.outputStream.use { stream.copyTo(it) }
        val code = connection.responseCode
        if (code !in 200..299) {
            throw HttpStatusException(code)
        }
        connection.getHeaderField("ETag")
    } finally {
        connection.disconnect()
    }
}
