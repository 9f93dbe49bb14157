// Stands in for WorkManager under the name the first commit uses: unique work by name, run at once
// in-process on a coroutine, and cancelled by name.
package unnamed

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class WorkScheduler private constructor(private val context: Context) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val works = HashMap<String, Pair<ListenableWorker, Deferred<ListenableWorker.Result>>>()

    /** Starts a run of the worker under [name], unless one of that name is still going, and returns it. */
    @Synchronized
    fun enqueueUniqueWork(name: String, workerClass: Class<out CoroutineWorker>): Deferred<ListenableWorker.Result> {
        works[name]?.let { (_, run) -> if (run.isActive) return run }
        val worker = workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters(name))
        val run = scope.async { worker.doWork() }
        works[name] = worker to run
        return run
    }

    @Synchronized
    fun cancelUniqueWork(name: String) {
        works.remove(name)?.let { (worker, run) ->
            worker.stop()
            run.cancel()
        }
    }

    fun cancelWork(name: String) = cancelUniqueWork(name)

    companion object {
        private var instance: WorkScheduler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkScheduler {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: WorkScheduler(app).also { instance = it }
        }
    }
}
