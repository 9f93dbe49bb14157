// Stand-in for Kotlin's coroutine runtime internals (continuation types, the suspend-lambda base) under the first commit's names.
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionBase

typealias Continuation = kotlin.coroutines.Continuation<Any?>

/**
 * Base of the hand-written suspend lambdas: each resumption runs invokeSuspend (which defaults to resume)
 * and completes [completion] with its value unless it returned the suspension marker.
 */
abstract class LambdaContinuation(override val arity: Int, private val completion: Continuation?) :
    Continuation, FunctionBase<Any?> {
    override val context: kotlin.coroutines.CoroutineContext get() = completion!!.context

    /** The context the lambda runs in, as the suspend body reads it. */
    val callContext: kotlin.coroutines.CoroutineContext get() = context

    open fun invokeSuspend(result: Any?): Any? = resume(result)

    open fun resume(value: Any?): Any? = throw IllegalStateException("No body for this coroutine")

    final override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.fold({ it }, { ResultChecks.failure(it) }))
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}

/** Calls the suspending [block] with [continuation] as its caller: the suspension marker or the block's value. */
fun callSuspend(continuation: Continuation, block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(continuation)

/** The scope's context, read as a call. */
fun kotlinx.coroutines.CoroutineScope.coroutineContext(): kotlin.coroutines.CoroutineContext = coroutineContext
