package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The backup's items: one row per file and account, with the cloud node id once uploaded and the
 * count of failed upload attempts.
 */
class ItemDatabase(context: Context) : SQLiteOpenHelper(context, "items.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE items(subject TEXT NOT NULL, category TEXT NOT NULL, id TEXT NOT NULL, uri TEXT NOT NULL, " +
                "path TEXT NOT NULL, size INTEGER NOT NULL, modified INTEGER NOT NULL, node_id TEXT, " +
                "attempts INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(subject, id))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** The stored row with the item's id; with none, the item itself with no node id. */
    fun findItem(subject: String, item: BackupItem): ItemRecords =
        readableDatabase.rawQuery("SELECT * FROM items WHERE subject=? AND id=?", arrayOf(subject, item.id)).use {
            if (it.moveToFirst()) ItemRecords.fromCursor(it) else ItemRecords(item, null, 0)
        }

    /** Adds the item, or updates it; a changed size or time makes it pending again. */
    fun putItem(subject: String, category: DataCategory, item: BackupItem) {
        writableDatabase.execSQL(
            "INSERT INTO items(subject, category, id, uri, path, size, modified) VALUES(?,?,?,?,?,?,?) " +
                "ON CONFLICT(subject, id) DO UPDATE SET category=excluded.category, uri=excluded.uri, path=excluded.path, " +
                "node_id=CASE WHEN size=excluded.size AND modified=excluded.modified THEN node_id END, " +
                "attempts=CASE WHEN size=excluded.size AND modified=excluded.modified THEN attempts ELSE 0 END, " +
                "size=excluded.size, modified=excluded.modified",
            arrayOf<Any>(subject, category.key, item.id, item.uri, item.path, item.size, item.modified),
        )
    }

    fun recordFailure(subject: String, item: BackupItem) {
        writableDatabase.execSQL("UPDATE items SET attempts=attempts+1 WHERE subject=? AND id=?", arrayOf(subject, item.id))
    }

    fun recordUpload(subject: String, item: BackupItem, nodeId: String) {
        writableDatabase.update("items", ContentValues().apply { put("node_id", nodeId) }, "subject=? AND id=?", arrayOf(subject, item.id))
    }

    fun categoryStats(category: DataCategory, subject: String): BackupStats = stats(category.key, subject)

    fun statsFor(item: BackupItem, subject: String): BackupStats = stats(item.key, subject)

    private fun stats(key: String, subject: String): BackupStats =
        readableDatabase.rawQuery(
            "SELECT COUNT(node_id), COUNT(*), COUNT(*)-COUNT(node_id) FROM items WHERE subject=? AND category=?",
            arrayOf(subject, key),
        ).use {
            it.moveToFirst()
            BackupStats(it.getInt(0), it.getInt(1), it.getInt(2))
        }
}

/** One row of the items table. */
class ItemRecords(@JvmField val item: BackupItem, @JvmField val nodeId: String?, @JvmField val attempts: Int) {
    companion object {
        @JvmStatic
        fun fromCursor(cursor: Cursor): ItemRecords {
            fun text(name: String) = cursor.getString(cursor.getColumnIndexOrThrow(name))
            fun number(name: String) = cursor.getLong(cursor.getColumnIndexOrThrow(name))
            val item = BackupItem(text("id"), text("uri"), text("path"), number("size"), number("modified"))
            return ItemRecords(item, text("node_id"), number("attempts").toInt())
        }
    }
}

/** A category's items for one account: uploaded, all, and not uploaded. */
class BackupStats(@JvmField val done: Int, @JvmField val total: Int, @JvmField val remaining: Int)
