package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** What was last pushed to the contacts and calendar server: remote id and content hash per local uid. */
class MirrorDatabase(context: Context) : SQLiteOpenHelper(context, "mirror.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE mirror (subject TEXT NOT NULL, kind TEXT NOT NULL, uid TEXT NOT NULL, remote TEXT NOT NULL, " +
                "hash TEXT NOT NULL, PRIMARY KEY (subject, kind, uid))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun saveMirror(subject: String, kind: String, uid: String, remote: String, hash: String) {
        writableDatabase.execSQL(
            "INSERT OR REPLACE INTO mirror (subject, kind, uid, remote, hash) VALUES (?, ?, ?, ?, ?)",
            arrayOf(subject, kind, uid, remote, hash)
        )
    }
}
