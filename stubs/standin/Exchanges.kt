// Stands in for the servers' HTTP plumbing: reads a request body, answers JSON or bytes with a status, parses query strings.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object Exchanges {
    class Reply(val status: Int, val body: ByteArray, val headers: Map<String, String> = emptyMap())

    fun handler(answer: (HttpExchange, ByteArray) -> Reply) = HttpHandler { exchange ->
        exchange.use {
            val reply = try {
                answer(exchange, exchange.requestBody.readAllBytes())
            } catch (e: Exception) {
                status(500)
            }
            reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
            // No kept-alive connections: each request reaches the server its host is routed to now.
            exchange.responseHeaders.set("Connection", "close")
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
        }
    }

    fun status(code: Int) = Reply(code, ByteArray(0))

    fun json(element: JsonElement) = Reply(200, element.toString().toByteArray(), mapOf("Content-Type" to "application/json"))

    /** The body as a JSON object; an empty or other body gives an empty one. */
    fun json(body: ByteArray): JsonObject =
        runCatching { Json.parseToJsonElement(String(body, Charsets.UTF_8)) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())

    fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }
}
