package unnamed

// What PhoneDataRepository reads off the phone. The ordinals of DataCategory are the ones
// getPermissionsFor and the settings screen switch on; key names the category in the backup.
enum class DataCategory {
    MEDIA, CONTACTS, CALENDAR, MESSAGES, CALLS, FILES, APPS;

    val key: String
        get() = name.lowercase()
}

// A contact while its data rows are read.
class ContactDraft {
    var uid: String = ""
    var displayName: String = ""
    var givenName: String? = null
    var familyName: String? = null
    var phones: ArrayList<LabeledValue> = ArrayList()
    var emails: ArrayList<LabeledValue> = ArrayList()
    var organization: String? = null
    var note: String? = null
}

// A file found on the phone: a stable key, its content URI, its name or path, its size and its
// modification time in seconds (the fields of the backup's item rows).
data class IndexedFile(val id: String, val uri: String, val path: String, val size: Long, val modified: Long)

fun interface ItemSink {
    fun accept(item: IndexedFile)
}
