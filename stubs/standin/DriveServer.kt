// Stands in for the cloud drive API (https://drive.cloudhost.example/api/native/): a personal space per account, folders and files, uploads sent in parts with ETags, signed download links.
package standin

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.addJsonObject
import unnamed.TokenProvider

class DriveServer : AutoCloseable {
    class Node(val id: String, val space: String, val parent: String?, val folder: Boolean, val name: String, var data: ByteArray)

    class Upload(val id: String, val space: String, val parent: String?, val name: String, val size: Long, val partSize: Long) {
        val secret: String = UUID.randomUUID().toString()
        val parts = ConcurrentHashMap<Int, ByteArray>()
        var nodeId: String? = null
        val partCount: Int get() = maxOf(1L, (size + partSize - 1) / partSize).toInt()
        fun partLength(number: Int): Long = if (number < partCount) partSize else size - partSize * (partCount - 1)
    }

    /** Size of every part but the last; a test may make it small to send several parts. */
    @Volatile
    var partSize: Long = 5L shl 20
    val spaces = ConcurrentHashMap<String, String>()
    val nodes = ConcurrentHashMap<String, Node>()
    val uploads = ConcurrentHashMap<String, Upload>()
    private val ids = AtomicLong()
    private val server = StandInServers.serve(HOST, Exchanges.handler(::answer))

    fun spaceOf(account: String): String = spaces.getOrPut(account) { "s" + ids.incrementAndGet() }

    fun children(space: String, parent: String?): List<Node> =
        nodes.values.filter { it.space == space && it.parent == parent }.sortedBy { it.id.substring(1).toLong() }

    fun createFolder(space: String, parent: String?, name: String): Node {
        val node = Node("n" + ids.incrementAndGet(), space, parent, true, name, ByteArray(0))
        nodes[node.id] = node
        return node
    }

    /** Null when the parent is no folder of the space. */
    fun startUpload(space: String, parent: String?, name: String, size: Long): Upload? {
        if (parent != null && nodes[parent]?.let { it.folder && it.space == space } != true) return null
        val upload = Upload("u" + ids.incrementAndGet(), space, parent, name, size, partSize)
        uploads[upload.id] = upload
        return upload
    }

    fun sessionJson(upload: Upload): JsonObject = buildJsonObject {
        put("id", upload.id)
        put("part_size", upload.partSize)
        putJsonArray("parts") {
            for (number in 1..upload.partCount) {
                addJsonObject { put("url", "https://$HOST/api/native/uploads/${upload.id}/parts/$number?sig=${upload.secret}") }
            }
        }
    }

    /** The file node's id, or an error text when parts are missing or the ETags do not match them. */
    fun complete(upload: Upload, etags: List<String>): Result<String> {
        upload.nodeId?.let { return Result.success(it) }
        val expected = (1..upload.partCount).map { upload.parts[it]?.let(::etag) }
        if (expected.any { it == null }) return Result.failure(IllegalStateException("Parts missing"))
        if (expected != etags) return Result.failure(IllegalStateException("ETags do not match the parts"))
        val data = (1..upload.partCount).map { upload.parts.getValue(it) }.reduce { a, b -> a + b }
        val existing = children(upload.space, upload.parent).firstOrNull { !it.folder && it.name == upload.name }
        val node = existing ?: Node("n" + ids.incrementAndGet(), upload.space, upload.parent, false, upload.name, data)
        node.data = data
        nodes[node.id] = node
        upload.nodeId = node.id
        return Result.success(node.id)
    }

    private fun answer(exchange: HttpExchange, body: ByteArray): Exchanges.Reply {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.removePrefix("/api/native/").split('/').map { URLDecoder.decode(it, Charsets.UTF_8) }
        val query = Exchanges.query(exchange)
        if (path[0] == "uploads" && path.size == 4 && path[2] == "parts" && method == "PUT") {
            val upload = uploads[path[1]] ?: return Exchanges.status(404)
            val number = path[3].toIntOrNull() ?: return Exchanges.status(404)
            if (query["sig"] != upload.secret || number !in 1..upload.partCount) return Exchanges.status(403)
            if (body.size.toLong() != upload.partLength(number)) return Exchanges.status(400)
            upload.parts[number] = body
            return Exchanges.Reply(200, ByteArray(0), mapOf("ETag" to etag(body)))
        }
        if (path[0] == "blobs" && path.size == 2 && method == "GET") {
            val node = nodes[path[1]]?.takeIf { !it.folder && query["sig"] == sign(it.id) } ?: return Exchanges.status(404)
            return Exchanges.Reply(200, node.data)
        }
        val account = TokenProvider.accountOf(exchange.requestHeaders.getFirst("Authorization"), "cloudhost-drive")
            ?: return Exchanges.status(401)
        val space = spaceOf(account)
        val json = Exchanges.json(body)
        fun ownNode(id: String) = nodes[id]?.takeIf { it.space == space }
        fun ownUpload(id: String) = uploads[id]?.takeIf { it.space == space && it.nodeId == null }
        return when {
            path == listOf("") && method == "GET" -> Exchanges.json(buildJsonObject {
                putJsonArray("spaces") { addJsonObject { put("", space); put("kind", "personal") } }
            })
            path == listOf("nodes") && method == "GET" -> {
                if (query["space"] != space) return Exchanges.status(404)
                val parent = query["parent"]
                if (parent != null && ownNode(parent)?.folder != true) return Exchanges.status(404)
                Exchanges.json(buildJsonObject {
                    putJsonArray("items") { for (node in children(space, parent)) addJsonObject { nodeJson(node) } }
                })
            }
            path == listOf("nodes") && method == "POST" -> {
                val parent = json.text("parent_id")
                val name = json.text("name") ?: return Exchanges.status(400)
                if (json.text("space") != space || json.text("kind") != "folder") return Exchanges.status(400)
                if (parent != null && ownNode(parent)?.folder != true) return Exchanges.status(404)
                if (children(space, parent).any { it.name == name }) return Exchanges.status(409)
                Exchanges.json(buildJsonObject { nodeJson(createFolder(space, parent, name)) })
            }
            path.size == 3 && path[0] == "nodes" && path[2] == "download" && method == "GET" -> {
                val node = ownNode(path[1])?.takeIf { !it.folder } ?: return Exchanges.status(404)
                Exchanges.json(buildJsonObject { put("url", "https://$HOST/api/native/blobs/${node.id}?sig=${sign(node.id)}") })
            }
            path == listOf("uploads") && method == "POST" -> {
                val name = json.text("name") ?: return Exchanges.status(400)
                val size = json["size"]?.jsonPrimitive?.longOrNull?.takeIf { it >= 0 } ?: return Exchanges.status(400)
                if (json.text("space") != space) return Exchanges.status(404)
                val upload = startUpload(space, json.text("parent_id"), name, size) ?: return Exchanges.status(404)
                Exchanges.json(sessionJson(upload))
            }
            path.size == 2 && path[0] == "uploads" && method == "GET" ->
                Exchanges.json(sessionJson(ownUpload(path[1]) ?: return Exchanges.status(404)))
            path.size == 3 && path[0] == "uploads" && path[2] == "complete" && method == "POST" -> {
                val upload = ownUpload(path[1]) ?: return Exchanges.status(404)
                val etags = json["etags"]?.jsonArray?.map { it.jsonPrimitive.content } ?: return Exchanges.status(400)
                val id = complete(upload, etags).getOrElse { return Exchanges.status(409) }
                Exchanges.json(buildJsonObject { nodeJson(nodes.getValue(id)) })
            }
            else -> Exchanges.status(404)
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.nodeJson(node: Node) {
        put("", node.id)
        put("name", node.name)
        put("kind", if (node.folder) "folder" else "file")
        put("size", node.data.size)
    }

    private val key = UUID.randomUUID().toString()

    private fun sign(id: String): String = etag((key + id).toByteArray())

    override fun close() = server.stop(0)

    companion object {
        const val HOST = "drive.cloudhost.example"

        fun etag(data: ByteArray): String = MessageDigest.getInstance("MD5").digest(data).joinToString("") { "%02x".format(it) }

        private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    }
}
