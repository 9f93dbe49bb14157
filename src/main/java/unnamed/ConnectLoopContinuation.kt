package unnamed

/**
 * A two-argument suspend lambda whose body depends on kind. Kind 0 waits on a TimerOwner's timer
 * for millis; any other kind animates an AnimatedHolder toward a value packed from millis.
 */
class ConnectLoopContinuation(
    target: Any?,
    millis: Long,
    completion: Continuation?,
    kind: Byte,
) : CoroutineLambda(2, completion), (Any?, Any?) -> Any? {

    @JvmField
    var started: Boolean = false

    // 0 drives a TimerOwner, any other value an AnimatedHolder
    @JvmField
    val kind: Byte = kind

    @JvmField
    val target: Any? = target

    @JvmField
    val millis: Long = millis

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val kind = this.kind
        val result = Unit
        val coroutineScope = scope as kotlinx.coroutines.CoroutineScope
        val completion = continuation as Continuation
        return when (kind) {
            // Each call builds a fresh continuation through create, so runs of a reused lambda
            // never share the started flag.
            0.toByte() -> (this.create(completion, coroutineScope) as ConnectLoopContinuation).invokeSuspend(result)
            else -> (this.create(completion, coroutineScope) as ConnectLoopContinuation).invokeSuspend(result)
        }
    }

    override fun create(completion: Continuation?, value: Any?): Continuation {
        val kind = this.kind
        val target = this.target
        return when (kind) {
            // Casting here means a target of the wrong type fails with ClassCastException when the
            // continuation is created, not later on resume.
            0.toByte() -> ConnectLoopContinuation(target as TimerOwner, this.millis, completion, 0)
            else -> ConnectLoopContinuation(target as AnimatedHolder, this.millis, completion, 1)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        var dispatcher: Any? = Unit
        val millis = this.millis
        val target = this.target
        return when (kind) {
            0.toByte() -> {
                val local = CoroutineSingletons.COROUTINE_SUSPENDED
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        dispatcher = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val ctx = (target as TimerOwner).timer
                    // started is set before the suspending call so that a resume takes the first
                    // branch and only checks the result.
                    this.started = true
                    // The COROUTINE_SUSPENDED marker is passed up when the wait suspends;
                    // otherwise Unit is returned straight away.
                    if (ctx.await(millis, this) === local) {
                        dispatcher = local
                    }
                }
                dispatcher
            }
            else -> {
                val local = CoroutineSingletons.COROUTINE_SUSPENDED
                val started = this.started
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        dispatcher = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val instance = target as AnimatedHolder
                    // millis becomes the animation's target value here, not its duration.
                    val packed = PackedValue.of(millis)
                    val context = AnimationSpecs.DEFAULT
                    this.started = true
                    if (AnimatedHolder.animateTo(instance, packed, context, this) === local) {
                        dispatcher = local
                    }
                }
                dispatcher
            }
        }
    }
}
