// Stands in for androidx.work's WorkDatabase (a Room database) with the members the first commit calls:
// t runs a block on a connection to it, in a transaction or not; closing it runs BackgroundAction's onClosed
// (cancel its scope, stop its invalidation tracker g, close its connection manager's pool).
package androidx.work.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import unnamed.BackgroundAction
import unnamed.ConnectionPool
import unnamed.ConnectionWrapper
import unnamed.DatabaseConnection
import unnamed.JmapRepository

class WorkDatabase(context: Context) : SQLiteOpenHelper(context, "work.db", null, 1) {
    @JvmField
    var coroutineScope: CoroutineScope? = CoroutineScope(SupervisorJob())

    @JvmField
    var connectionManager: JmapRepository? = JmapRepository(12.toByte()).also { it.connectionManager = ConnectionPool { closeConnections() } }

    /** Whether the invalidation tracker still runs. */
    @Volatile
    var tracking = true

    /** Stops the invalidation tracker. */
    fun g() {
        tracking = false
    }

    override fun close() {
        BackgroundAction(0, this, WorkDatabase::class.java, "onClosed", "onClosed()V", 0, 18).run()
    }

    /** The pool's close: the helper's own. */
    fun closeConnections() = super.close()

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
