// Stands in for Room's connection types under the first commit's names: a connection, the wrapper that
// hands out the SQLite database under it, and the block that runs a caller's work on a connection.
package unnamed

import android.database.sqlite.SQLiteDatabase
import androidx.work.impl.WorkDatabase

interface DatabaseConnection

class ConnectionWrapper(private val db: SQLiteDatabase) : DatabaseConnection {
    fun unwrap(): SQLiteDatabase = db
}

/** Runs [downstream] on the SQLite database under the connection it is given (through WorkFinalizer). */
class TransactionBlock(
    completion: Continuation?,
    val downstream: FlowCollector2,
    val database: WorkDatabase,
    val flag: Boolean,
    val useTransaction: Boolean,
) : suspend (DatabaseConnection) -> Any? {
    override suspend fun invoke(connection: DatabaseConnection): Any? =
        WorkFinalizer(downstream::invoke, database, flag)(connection)
}

/** Room's connection pool: closing it closes the database's connections. */
class ConnectionPool(private val closeConnections: () -> Unit) {
    fun close() = closeConnections()
}
