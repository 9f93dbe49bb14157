// Stands in for Room's connection types under the first commit's names: a connection and the wrapper
// that hands out the SQLite database under it.
package unnamed

import android.database.sqlite.SQLiteDatabase

interface DatabaseConnection

class ConnectionWrapper(private val db: SQLiteDatabase) : DatabaseConnection {
    fun unwrap(): SQLiteDatabase = db
}
