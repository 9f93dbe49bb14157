// Stands in for the JMAP contacts and calendars server (https://mail.cloudhost.example/jmap/): the session, address books and calendars, ContactCard/set and CalendarEvent/set, per account.
package standin

import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import unnamed.TokenProvider

class JmapServer : AutoCloseable {
    /** Per account: collections ("AddressBook"/"Calendar") and objects ("ContactCard"/"CalendarEvent") by id. */
    class Account(val id: String) {
        val store = ConcurrentHashMap<String, MutableMap<String, JsonObject>>()
        fun of(type: String): MutableMap<String, JsonObject> = store.getOrPut(type) { ConcurrentHashMap() }
    }

    val accounts = ConcurrentHashMap<String, Account>()
    private val ids = AtomicLong()
    private val server = StandInServers.serve(HOST, Exchanges.handler(::answer))

    fun account(name: String): Account = accounts.getOrPut(name) {
        Account("a" + ids.incrementAndGet()).apply {
            of("AddressBook")["b" + ids.incrementAndGet()] = collection("Contacts")
            of("Calendar")["c" + ids.incrementAndGet()] = collection("Calendar")
        }
    }

    private fun collection(name: String) = buildJsonObject { put("name", name); put("isDefault", true) }

    private fun answer(exchange: HttpExchange, body: ByteArray): Exchanges.Reply {
        val account = account(
            TokenProvider.accountOf(exchange.requestHeaders.getFirst("Authorization"), "stalwart") ?: return Exchanges.status(401)
        )
        val path = exchange.requestURI.path
        if (path == "/jmap/session" && exchange.requestMethod == "GET") {
            // The session gives only capabilities, primaryAccounts and apiUrl, unlike JMAP, whose
            // session also carries accounts, username, state and the download, upload and event
            // source URLs.
            return Exchanges.json(buildJsonObject {
                put("capabilities", buildJsonObject { for (capability in CAPABILITIES) put(capability, JsonObject(emptyMap())) })
                put("primaryAccounts", buildJsonObject { for (capability in CAPABILITIES.drop(1)) put(capability, account.id) })
                put("apiUrl", "https://$HOST/jmap/api/")
            })
        }
        if (path != "/jmap/api/" || exchange.requestMethod != "POST") return Exchanges.status(404)
        val request = Exchanges.json(body)
        val using = (request["using"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: return Exchanges.status(400)
        val calls = request["methodCalls"] as? JsonArray ?: return Exchanges.status(400)
        if (using.any { it !in CAPABILITIES }) return Exchanges.status(400)
        val responses = calls.map { call ->
            val parts = call as JsonArray
            val name = (parts[0] as JsonPrimitive).content
            val (response, result) = method(account, using, name, parts[1].jsonObject)
            JsonArray(listOf(JsonPrimitive(response), result, parts[2]))
        }
        return Exchanges.json(buildJsonObject { put("methodResponses", JsonArray(responses)); put("sessionState", "0") })
    }

    private fun method(account: Account, using: List<String>, name: String, arguments: JsonObject): Pair<String, JsonObject> {
        fun error(type: String) = "error" to buildJsonObject { put("type", type) }
        val type = name.substringBefore('/')
        val capability = when (type) {
            "AddressBook", "ContactCard" -> CAPABILITIES[1]
            "Calendar", "CalendarEvent" -> CAPABILITIES[2]
            else -> return error("unknownMethod")
        }
        if (capability !in using) return error("unknownMethod")
        if ((arguments["accountId"] as? JsonPrimitive)?.contentOrNull != account.id) return error("accountNotFound")
        val objects = account.of(type)
        return when (name.substringAfter('/')) {
            "get" -> name to buildJsonObject {
                put("accountId", account.id)
                put("state", objects.size.toString())
                put("list", buildJsonArray { for ((id, value) in objects) add(JsonObject(mapOf("" to JsonPrimitive(id)) + value)) })
                put("notFound", JsonArray(emptyList()))
            }
            "set" -> name to set(account, type, objects, arguments)
            else -> error("unknownMethod")
        }
    }

    /**
     * Destroy and ifInState are ignored and no oldState or newState is returned, unlike JMAP,
     * whose /set destroys the listed ids, checks ifInState and reports both states.
     */
    private fun set(account: Account, type: String, objects: MutableMap<String, JsonObject>, arguments: JsonObject): JsonObject {
        val created = LinkedHashMap<String, JsonElement>()
        val notCreated = LinkedHashMap<String, JsonElement>()
        val updated = LinkedHashMap<String, JsonElement>()
        val notUpdated = LinkedHashMap<String, JsonElement>()
        fun refusal(kind: String) = buildJsonObject { put("type", kind) }
        for ((key, value) in (arguments["create"] as? JsonObject).orEmpty()) {
            val item = value as? JsonObject
            if (item == null || !valid(account, type, item) || objects.values.any { it["uid"] == item["uid"] }) {
                notCreated[key] = refusal("invalidProperties")
            } else {
                val id = "o" + ids.incrementAndGet()
                objects[id] = item
                created[key] = buildJsonObject { put("", id) }
            }
        }
        for ((id, value) in (arguments["update"] as? JsonObject).orEmpty()) {
            val current = objects[id]
            val patch = value as? JsonObject
            if (current == null || patch == null) {
                notUpdated[id] = refusal("notFound")
                continue
            }
            val next = LinkedHashMap(current)
            for ((property, change) in patch) if (change is JsonNull) next.remove(property) else next[property] = change
            if (!valid(account, type, JsonObject(next)) || next["uid"] != current["uid"]) {
                notUpdated[id] = refusal("invalidProperties")
            } else {
                objects[id] = JsonObject(next)
                updated[id] = JsonNull
            }
        }
        return buildJsonObject {
            put("accountId", account.id)
            put("created", JsonObject(created))
            put("updated", JsonObject(updated))
            if (notCreated.isNotEmpty()) put("notCreated", JsonObject(notCreated))
            if (notUpdated.isNotEmpty()) put("notUpdated", JsonObject(notUpdated))
        }
    }

    /** A card names a known address book; an event names a known calendar and has a start. */
    private fun valid(account: Account, type: String, item: JsonObject): Boolean {
        val (kind, collections, field) = if (type == "ContactCard") Triple("Card", "AddressBook", "addressBookIds")
        else Triple("Event", "Calendar", "calendarIds")
        val ids = (item[field] as? JsonObject)?.keys.orEmpty()
        return item["@type"] == JsonPrimitive(kind) && item["uid"] is JsonPrimitive && ids.isNotEmpty() &&
            ids.all { it in account.of(collections) } && (type == "ContactCard" || item["start"] is JsonPrimitive)
    }

    override fun close() = server.stop(0)

    companion object {
        const val HOST = "mail.cloudhost.example"
        val CAPABILITIES = listOf("urn:ietf:params:jmap:core", "urn:ietf:params:jmap:contacts", "urn:ietf:params:jmap:calendars")
    }
}
