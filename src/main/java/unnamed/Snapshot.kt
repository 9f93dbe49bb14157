package unnamed

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// A category's data as the backup archives it. Equal data gives equal bytes, so the backup can
// tell an unchanged category; withTimestamp adds the time for the archive itself.
class Snapshot(@JvmField val json: JsonObject) {
    fun toBytes(): ByteArray = json.toString().toByteArray(Charsets.UTF_8)

    companion object {
        @JvmStatic
        fun withTimestamp(snapshot: Snapshot, timestamp: String) = Snapshot(JsonObject(snapshot.json + ("takenAt" to JsonPrimitive(timestamp))))
    }
}
