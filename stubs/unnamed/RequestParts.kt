// Stands in for OkHttp internals (URL, headers and their builder, sensitive-header check, request builder) for the request roles of JmapRepository and PhotoUploadClient.
package unnamed

class RequestUrl(private val url: String) {
    override fun toString(): String = url
}

/** Request headers as name-value pairs. */
class Headers(pairs: List<Pair<String, String>>) : AbstractList<Pair<String, String>>() {
    private val pairs = pairs.toList()

    override val size: Int get() = pairs.size

    override fun get(index: Int): Pair<String, String> = pairs[index]

    /** The last value of the header [name], in any case, or null. */
    operator fun get(name: String): String? = pairs.lastOrNull { it.first.equals(name, ignoreCase = true) }?.second

    /** A builder holding the headers' pairs. */
    fun newBuilder(): HeaderListBuilder = HeaderListBuilder().also { builder -> pairs.forEach { builder.add(it.first, it.second) } }
}

class HeaderListBuilder {
    @JvmField
    val pairs = ArrayList<Pair<String, String>>()

    fun add(name: String, value: String): HeaderListBuilder = apply { pairs.add(name to value) }
}

object HeaderLists {
    fun build(builder: HeaderListBuilder): Headers = Headers(builder.pairs)
}

object HeaderUtil {
    /** Whether a header's value is a secret not to be shown. */
    fun isSensitiveHeader(name: String): Boolean =
        listOf("Authorization", "Cookie", "Proxy-Authorization", "Set-Cookie").any { it.equals(name, ignoreCase = true) }
}

/** A request builder: [url], [method], [headers], [tags]. */
class RequestBuilder {
    @JvmField
    var url: Any? = null

    @JvmField
    var method: Any? = null

    @JvmField
    var headers: Any? = null

    @JvmField
    var tags: Any? = null
}
