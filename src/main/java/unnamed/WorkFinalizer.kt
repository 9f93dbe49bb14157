/*
 * Builds a suspend function that casts the connection to ConnectionWrapper and passes its
 * unwrapped value to workerWrapper.
 */
package unnamed

import androidx.work.impl.WorkDatabase

fun WorkFinalizer(workerWrapper: (Any?) -> Any?, workDatabase: WorkDatabase, returnResult: Boolean): suspend (DatabaseConnection) -> Any? =
    { connection ->
        workerWrapper((connection as ConnectionWrapper).unwrap())
    }
