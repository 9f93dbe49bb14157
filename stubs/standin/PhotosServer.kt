// Stands in for the photos service (https://photos.cloudhost.example/mcp): JSON-RPC tools/call for the photo upload tools, keeping photos in the account's drive.
package standin

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import unnamed.TokenProvider

class PhotosServer(val drive: DriveServer) : AutoCloseable {
    val server = StandInServers.serve(HOST, Exchanges.handler(::answer))

    private fun answer(exchange: HttpExchange, body: ByteArray): Exchanges.Reply {
        val account = TokenProvider.accountOf(exchange.requestHeaders.getFirst("Authorization"), "ixvoro-drive")
            ?: return Exchanges.status(401)
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != "/mcp") return Exchanges.status(404)
        val request = Exchanges.json(body)
        // A request without an id is answered with HTTP 400 here, unlike JSON-RPC, which treats it
        // as a notification that gets no response.
        val id = request["id"] ?: return Exchanges.status(400)
        val params = request["params"] as? JsonObject
        val tool = (params?.get("name") as? JsonPrimitive)?.contentOrNull
        val arguments = params?.get("arguments") as? JsonObject ?: JsonObject(emptyMap())
        val result: JsonElement = when {
            request["jsonrpc"] != JsonPrimitive("2.0") -> return reply(id, "error", error(-32600, "Invalid request"))
            // Only tools/call is served, so initialize and tools/list, which an MCP server
            // answers, get Method not found here.
            request["method"] != JsonPrimitive("tools/call") -> return reply(id, "error", error(-32601, "Method not found"))
            else -> runCatching { call(drive.spaceOf(account), tool, arguments) }.fold(
                { content -> buildJsonObject { put("content", text(content.toString())); put("structuredContent", content) } },
                { e -> buildJsonObject { put("content", text(e.message ?: "refused")); put("isError", true) } }
            )
        }
        return reply(id, "result", result)
    }

    private fun call(space: String, tool: String?, arguments: JsonObject): JsonObject {
        fun text(key: String) = arguments[key]?.jsonPrimitive?.contentOrNull ?: throw IllegalArgumentException("Missing $key")
        return when (tool) {
            "photo_upload_folder" -> {
                val folder = drive.children(space, null).firstOrNull { it.folder && it.name == FOLDER }
                    ?: drive.createFolder(space, null, FOLDER)
                buildJsonObject { put("id", folder.id) }
            }
            "begin_photo_upload" -> {
                val size = arguments["size"]?.jsonPrimitive?.longOrNull?.takeIf { it >= 0 } ?: throw IllegalArgumentException("Bad size")
                val upload = drive.startUpload(space, text("parent_id"), text("name"), size)
                    ?: throw IllegalArgumentException("Unknown folder")
                drive.sessionJson(upload)
            }
            "complete_photo_upload" -> {
                val upload = drive.uploads[text("id")]?.takeIf { it.space == space } ?: throw IllegalArgumentException("Unknown upload")
                val etags = arguments["etags"]?.jsonArray?.map { it.jsonPrimitive.content } ?: throw IllegalArgumentException("Missing etags")
                text("modified_at")
                buildJsonObject { put("id", drive.complete(upload, etags).getOrThrow()) }
            }
            "photo_upload_status" -> {
                val upload = drive.uploads[text("id")]?.takeIf { it.space == space }
                val nodeId = upload?.nodeId
                when {
                    upload == null -> buildJsonObject { put("status", "missing") }
                    nodeId != null -> buildJsonObject { put("status", "complete"); put("node_id", nodeId) }
                    else -> buildJsonObject { put("status", "pending"); put("upload", drive.sessionJson(upload)) }
                }
            }
            else -> throw IllegalArgumentException("Unknown tool")
        }
    }

    private fun text(value: String) = buildJsonArray { add(buildJsonObject { put("type", "text"); put("text", value) }) }

    private fun error(code: Int, message: String) = buildJsonObject { put("code", code); put("message", message) }

    private fun reply(id: JsonElement, key: String, value: JsonElement) =
        Exchanges.json(buildJsonObject { put("jsonrpc", "2.0"); put("id", id); put(key, value) })

    override fun close() = server.stop(0)

    companion object {
        const val HOST = "photos.cloudhost.example"
        const val FOLDER = "Photos"
    }
}
