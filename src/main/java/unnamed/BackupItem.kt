package unnamed

/**
 * A file the backup keeps track of (id, content uri, path in the cloud, size, modified time), or,
 * built from a key, one category row of the backup list with whether it is included and its status.
 */
class BackupItem {
    @JvmField var id: String = ""
    @JvmField var uri: String = ""
    @JvmField var path: String = ""
    @JvmField var size: Long = 0L
    @JvmField var modified: Long = 0L
    @JvmField var key: String = ""
    @JvmField var included: Boolean = false
    @JvmField var status: String? = null

    constructor(id: String, uri: String, path: String, size: Long, modified: Long) {
        this.id = id
        this.uri = uri
        this.path = path
        this.size = size
        this.modified = modified
    }

    constructor(key: String, included: Boolean, status: String?) {
        this.key = key
        this.included = included
        this.status = status
    }
}
