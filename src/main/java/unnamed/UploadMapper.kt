package unnamed

import kotlinx.coroutines.DisposableHandle
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/** ResourceLoader, as the Kotlin clients name it: start, send parts, complete, status. */
typealias PhotoUploadApi = ResourceLoader
typealias UploadItem = ResourceKey
typealias PhotoFile = ResourceKey
typealias UploadTarget = UploadSession
typealias UploadFound = PendingUpload
typealias UploadMissing = MissingUpload

/** A file to upload: its path (a drive file name or a photo name) and its size in bytes. */
data class ResourceKey(val path: String, val size: Long) {
    val name: String get() = path.substringAfterLast('/')
}

/** A started upload: its id, the size of each part but the last, and the URL each part is sent to. */
class UploadSession(val id: String, val partSize: Long, val partUrls: List<String>)

sealed class UploadStatus

class CompletedUpload(val nodeId: String) : UploadStatus()

class PendingUpload(val upload: UploadSession) : UploadStatus()

object MissingUpload : UploadStatus()

class DriveNode(val id: String, val name: String, val isFolder: Boolean, val size: Long)

object UploadMapper {
    @JvmField
    val idleHandle: DisposableHandle = DisposableHandle { }

    fun toSession(json: JsonObject): UploadSession = UploadSession(
        json.getValue("id").jsonPrimitive.content,
        json.getValue("part_size").jsonPrimitive.long,
        json.getValue("parts").jsonArray.map { it.jsonObject.getValue("url").jsonPrimitive.content }
    )
}

object DriveMapper {
    /**
     * Refuses names a drive node cannot carry: empty, "." or "..", NUL, over 255 chars. The upload's
     * path split has no delimiter, so a whole path such as the backup's "Données/contacts.eosa" is one name.
     */
    fun validateName(name: String) {
        require(name.isNotEmpty() && name.length <= 255 && name != "." && name != ".." &&
            name.none { it == '\u0000' }) { "Invalid name" }
    }
}
