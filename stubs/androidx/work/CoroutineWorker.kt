// Stands in for androidx.work's ListenableWorker, CoroutineWorker and WorkerParameters with the members the
// first commit calls (the real library has no CoroutineWorker.b); WorkScheduler runs the workers in-process.
package androidx.work

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** What a run is started with: the name of the unique work it belongs to. */
class WorkerParameters(@JvmField val uniqueName: String)

abstract class ListenableWorker(context: Context, @JvmField val params: WorkerParameters) {
    val applicationContext: Context = context.applicationContext

    /** Set once the run is cancelled. */
    @Volatile
    var isStopped = false
        private set

    fun stop() {
        isStopped = true
    }

    abstract class Result {
        class Success : Result()
        class Failure : Result()
        class Retry : Result()

        override fun toString(): String = javaClass.simpleName

        companion object {
            @JvmStatic fun success(): Result = Success()
            @JvmStatic fun failure(): Result = Failure()
            @JvmStatic fun retry(): Result = Retry()
        }
    }
}

abstract class CoroutineWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    abstract suspend fun doWork(): Result

    /** Runs doWork for the given continuation, returning its result or the suspension marker. */
    fun b(completion: Continuation<Result>): Any? = ::doWork.startCoroutineUninterceptedOrReturn(completion)
}
