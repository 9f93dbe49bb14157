package unnamed

import android.content.Context
import android.net.Uri
import android.provider.CallLog
import android.provider.Telephony
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// The phone's data by backup category, for the backup: snapshot(key) reads one category through
// PhoneDataRepository. Media and document files are also handed to onFile, so they can be
// uploaded one by one; tree gives the document tree chosen for FILES, if any, and included
// whether a category's key is included in the backup.
class PhoneData(
    context: Context,
    private val tree: () -> String?,
    private val included: (String) -> Boolean,
    private val onFile: (DataCategory, IndexedFile) -> Unit,
) {
    @JvmField
    val repository = PhoneDataRepository(context)

    // A category left out, one the phone lacks, or one whose permission is not granted gives an empty list.
    fun snapshot(key: String): Snapshot {
        val category = DataCategory.entries.first { it.key == key }
        val items: List<JsonElement> = if (!included(key) || !repository.isSupported(category) || !repository.isGranted(category)) {
            emptyList()
        } else when (category) {
            DataCategory.MEDIA -> files(category) { repository.openInputStream(it) }
            DataCategory.CONTACTS -> repository.readContacts().map { contact ->
                json("uid" to contact.uid, "fullName" to contact.fullName, "givenName" to contact.givenName,
                    "surname" to contact.surname, "phones" to labeled(contact.phones), "emails" to labeled(contact.emails),
                    "organization" to contact.organization, "note" to contact.note)
            }
            DataCategory.CALENDAR -> repository.readCalendarEvents().map { event ->
                json("uid" to event.uid, "title" to event.title, "start" to event.startMillis, "end" to event.endMillis,
                    "duration" to event.duration, "allDay" to event.allDay, "timeZone" to event.timeZone,
                    "description" to event.description, "location" to event.location, "rrule" to event.recurrence,
                    "calendar" to event.calendarName)
            }
            DataCategory.MESSAGES -> rows(Telephony.Sms.CONTENT_URI, "address", "body", "date", "type") { cursor ->
                json("address" to cursor.getString(0), "body" to cursor.getString(1), "date" to cursor.getLong(2), "type" to cursor.getInt(3))
            }
            DataCategory.CALLS -> {
                val calls = rows(CallLog.Calls.CONTENT_URI, "number", "date", "duration", "type", "name") { cursor ->
                    CallRecord().apply {
                        number = cursor.getString(0) ?: ""
                        date = cursor.getLong(1)
                        duration = cursor.getLong(2)
                        type = cursor.getInt(3)
                        name = cursor.getString(4)
                    }
                }
                Json.encodeToJsonElement(ListSerializer(CallEntrySerializer.INSTANCE), calls) as JsonArray
            }
            DataCategory.FILES -> tree()?.let { uri -> files(category) { repository.indexDocumentTree(Uri.parse(uri), it) } } ?: emptyList()
            DataCategory.APPS -> (repository.holder as Context).packageManager.getInstalledPackages(0)
                .sortedBy { it.packageName }.map { json("package" to it.packageName, "version" to it.versionName) }
        }
        return Snapshot(json("category" to key, "items" to items))
    }

    private fun files(category: DataCategory, index: (ItemSink) -> Unit): List<JsonElement> {
        val found = ArrayList<JsonElement>()
        index { file ->
            onFile(category, file)
            found.add(json("id" to file.id, "path" to file.path, "size" to file.size, "modified" to file.modified))
        }
        return found
    }

    private fun <T> rows(uri: Uri, vararg projection: String, read: (android.database.Cursor) -> T): List<T> =
        (repository.owner as android.content.ContentResolver).query(uri, arrayOf(*projection), null, null, "date DESC")?.use { cursor ->
            buildList { while (cursor.moveToNext()) add(read(cursor)) }
        } ?: emptyList()

    private fun labeled(values: List<LabeledValue>) = values.map { json("value" to it.value, "label" to it.label) }

    private fun json(vararg fields: Pair<String, Any?>) = JsonObject(fields.associate { (name, value) ->
        name to when (value) {
            null -> JsonNull
            is JsonElement -> value
            is List<*> -> JsonArray(value.map { it as JsonElement })
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
    })
}
