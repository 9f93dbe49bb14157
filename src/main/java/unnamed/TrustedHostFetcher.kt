/*
 * Performs token-bearing HTTP requests on the IO dispatcher and parses JSON responses, with
 * helpers that configure connections and reject URLs outside a fixed host list. fetch passes a
 * FetchRequest as the block of withContext on Dispatchers.IO, and fetchText builds on fetch by
 * decoding its bytes as UTF-8 and parsing a JSON object. checkHost throws IllegalStateException,
 * through error, for any URL that fails one of its tests.
 */
package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

public object TrustedHostFetcher {
    @JvmField
    public val allowedHosts: Set<String> = setOf(
        "os.cloudhost.example", "drive.cloudhost.example", "photos.cloudhost.example", "mail.cloudhost.example"
    )

    public suspend fun fetch(
        url: String,
        token: String,
        method: String = "GET",
        body: RequestBody? = null,
        contentLength: Int = 6291456
    ): ByteArray {
        // A null result from withContext throws here rather than being returned.
        return withContext(
            Dispatchers.IO,
            FetchRequest(url, method, token, body, contentLength, null)
        )!!
    }

    public suspend fun fetchText(
        url: String,
        token: String,
        method: String,
        body: RequestBody?
    ): Any? {
        val format: Json = Json.Default
        // The response bytes are decoded as UTF-8 before JSON parsing.
        val bytes: ByteArray = fetch(url, token, method, body)
        val text: String = String(bytes, Charsets.UTF_8)
        // Throws if the text is not valid JSON or if the parsed element is not a JSON object.
        return format.decodeFromString(JsonElement.serializer(), text).jsonObject
    }

    @JvmStatic
    @Throws(IOException::class, URISyntaxException::class)
    public fun openConnection(url: String, method: String): HttpURLConnection {
        val connection: HttpURLConnection = URI(url).toURL().openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Connecting may wait at most 15 seconds and each read 60 seconds. Because redirects are
        // not followed, a 3xx response is returned to the caller as is.
        connection.connectTimeout = 15000
        connection.readTimeout = 60000
        connection.instanceFollowRedirects = false
        connection.useCaches = false
        return connection
    }

    /**
     * Accepts only HTTPS URLs to an allowed host on the default port and without user info.
     */
    @JvmStatic
    public fun checkHost(url: String) {
        val uri: URI = URI(url)
        if (uri.scheme == "https") {
            if (allowedHosts.contains(uri.host)) {
                // A port of -1 means none was given in the URL, so only an absent port or an
                // explicit 443 passes.
                if (listOf(-1, 443).contains(uri.port)) {
                    if (uri.rawUserInfo == null) {
                        return
                    }
                    // Every failed check calls error with the same message.
                    error("Untrusted host")
                } else {
                    error("Untrusted host")
                }
            } else {
                error("Untrusted host")
            }
        } else {
            error("Untrusted host")
        }
    }
}
