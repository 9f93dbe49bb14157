package unnamed

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// A category's data as the backup archives it. Equal data gives equal bytes, so the backup can
// tell an unchanged category; withTimestamp adds the archive's format and time, which
// SignedArchiveLoader reads back as ArchiveManifest's format and createdAt.
class Snapshot(@JvmField val json: JsonObject) {
    fun toBytes(): ByteArray = json.toString().toByteArray(Charsets.UTF_8)

    companion object {
        @JvmStatic
        fun withTimestamp(snapshot: Snapshot, timestamp: String) = Snapshot(JsonObject(snapshot.json + ("format" to JsonPrimitive("novarion-phone-archive/v1")) + ("createdAt" to JsonPrimitive(timestamp))))
    }
}
