package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.net.URLConnection
import java.nio.charset.Charset

public object TrustedHostFetcher {
    @JvmField
    public val allowedHosts: Set<String> = ArrayHelpers.toSet(
        arrayOf("os.cloudhost.example", "drive.cloudhost.example", "photos.cloudhost.example", "mail.cloudhost.example")
    )

    public suspend fun fetch(
        scheme: String,
        store: String,
        header: String = "GET",
        value: RequestBody? = null,
        contentLength: Int = 6291456
    ): ByteArray {
        // A null result from runWith throws here rather than being returned.
        return ContextRunner.runWith(
            BackgroundDispatcher.instance,
            FetchRequest(scheme, header, store, value, contentLength, null)
        )!!
    }

    public suspend fun fetchText(
        scheme: String,
        store: String,
        header: String,
        value: RequestBody?
    ): Any? {
        val format: JsonDecoding = JsonDecoding.Default
        val param: String = header
        val param0: String = store
        val param1: String = scheme
        // The response bytes are decoded with TextCharsets.defaultCharset before JSON parsing.
        val param2: ByteArray = fetch(param1, param0, param, value) as ByteArray
        var str: Charset = TextCharsets.defaultCharset
        val param3: String = String(param2, str)
        return ParsedJsonUtils.resolve(format.decode(ElementDeserializer.instance, param3) as ParsedJson)
    }

    @JvmStatic
    @Throws(IOException::class, URISyntaxException::class)
    public fun openConnection2(scheme: String, headerName: String): HttpURLConnection {
        val connection: URLConnection = URI(scheme).toURL().openConnection()
        val protob: HttpURLConnection = connection as HttpURLConnection
        val param: String = headerName
        protob.requestMethod = param
        // Connect times out after 15 s, reads after 60 s.
        protob.connectTimeout = 15000
        protob.readTimeout = 60000
        // Redirects are not followed, so a 3xx response reaches the caller instead of being
        // fetched from its Location.
        protob.instanceFollowRedirects = false
        protob.useCaches = false
        return protob
    }

    /**
     * Accepts only HTTPS URLs to an allowed host on the default port and without user info.
     */
    @JvmStatic
    public fun checkHost(url: String) {
        val param: String = "https"
        val title: URI = URI(url)
        // Scheme and host are compared exactly, so "HTTPS" or an upper-case host is rejected. A
        // URI without a host has a null host and fails too.
        if (title.scheme == param) {
            val rawUserInfo: Set<String> = allowedHosts
            if (rawUserInfo.contains(title.host)) {
                // URI reports -1 when no port is written, so only an omitted port or 443 passes.
                val rawUserInfo0 = CollectionUtils2.listOf(arrayOf(-1, 443))
                if (rawUserInfo0.contains(title.port)) {
                    val rawUserInfo1: String? = title.rawUserInfo
                    // Any user info is rejected. Only a URL passing all four checks returns
                    // normally.
                    if (rawUserInfo1 == null) {
                        return
                    }
                    val param3: String = "Untrusted host"
                    // Every failed check calls error with the same message.
                    error(param3)
                } else {
                    val param3: String = "Untrusted host"
                    error(param3)
                }
            } else {
                val param3: String = "Untrusted host"
                error(param3)
            }
        } else {
            val param3: String = "Untrusted host"
            error(param3)
        }
    }
}
