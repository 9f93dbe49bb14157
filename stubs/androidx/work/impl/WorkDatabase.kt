// Stands in for androidx.work's WorkDatabase (a Room database) with the member the first commit calls:
// t runs a block on a connection to it, in a transaction or not.
package androidx.work.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import unnamed.ConnectionWrapper
import unnamed.DatabaseConnection

class WorkDatabase(context: Context) : SQLiteOpenHelper(context, "work.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Runs [block] on a connection, committed only if it returns; its result or the suspension marker. */
    fun t(useTransaction: Boolean, block: suspend (DatabaseConnection) -> Any?, continuation: Continuation<Any?>): Any? {
        val db = writableDatabase
        val run: suspend () -> Any? = {
            if (useTransaction) {
                db.beginTransaction()
                try {
                    block(ConnectionWrapper(db)).also { db.setTransactionSuccessful() }
                } finally {
                    db.endTransaction()
                }
            } else {
                block(ConnectionWrapper(db))
            }
        }
        return run.startCoroutineUninterceptedOrReturn(continuation)
    }
}
