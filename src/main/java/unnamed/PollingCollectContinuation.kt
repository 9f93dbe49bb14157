package unnamed

/**
 * A flow body that polls source and emits each non-null value. The first null from the provider
 * completes the flow.
 */
class PollingCollectContinuation(
    @JvmField val source: ValueProvider,
    completion: Continuation?
) : RestrictedCoroutineLambda(2, completion), (Any?, Any?) -> Any? {

    @JvmField
    var pending: Any? = null

    @JvmField
    var started: Boolean = false

    @JvmField
    var textView: Any? = null

    override fun invoke(collector: Any?, continuation: Any?): Any? {
        val value = collector as FlowCollector2
        return (this.create(continuation as Continuation, value) as PollingCollectContinuation).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation?, value: Any?): Continuation {
        val collector = PollingCollectContinuation(this.source, completion)
        collector.textView = value
        return collector
    }

    override fun invokeSuspend(result: Any?): Any? {
        val c = CoroutineSingletons.COROUTINE_SUSPENDED
        val started = this.started
        val l: FlowCollector2
        if (started) {
            if (!started) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            val value2 = this.pending
            l = this.textView as FlowCollector2
            ResultChecks.throwOnFailure(result)
            // On resume after an emit, pending holds the emitted value and polling continues with
            // the next value.
            if (value2 === null) {
                return Unit
            }
        } else {
            ResultChecks.throwOnFailure(result)
            l = this.textView as FlowCollector2
        }

        while (true) {
            val provideValue = source.provideValue()
            if (provideValue != null) {
                textView = l
                // Collector and value are stored before emit so that a resume can continue from
                // this state.
                pending = provideValue
                this.started = true
                // An emit that completes at once goes straight on to the next value.
                if (l.emit(provideValue, this) === c) return c
            }
            if (provideValue == null) {
                break
            }
        }
        return Unit
    }
}
