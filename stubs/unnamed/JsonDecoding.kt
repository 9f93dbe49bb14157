// Stand-in for kotlinx.serialization's Json format, JsonElement, its serializer and the jsonObject helper under the names TrustedHostFetcher.fetchText uses.
package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

typealias ParsedJson = JsonElement

class JsonDecoding(private val json: Json) {
    /** Parses [text] with [deserializer]. */
    fun <T> decode(deserializer: DeserializationStrategy<T>, text: String): T = json.decodeFromString(deserializer, text)

    companion object {
        @JvmField
        val Default: JsonDecoding = JsonDecoding(Json.Default)
    }
}

object ElementDeserializer {
    @JvmField
    val instance: DeserializationStrategy<JsonElement> = JsonElement.serializer()
}

object ParsedJsonUtils {
    /** The element as a JSON object; anything else throws IllegalArgumentException. */
    fun resolve(element: JsonElement): Any? = element.jsonObject
}
