/*
 * collectAll is a hand-written state machine over a CollectContinuation. Label 0 starts the check
 * over `items`. Label 1 resumes with a result for the entry at the frame's saved index, and label
 * 2 resumes after a yield. The list, index and size are saved in the frame across suspensions. Any
 * throwable raised inside the try is held until the collector has received a CollectResult, and it
 * is then rethrown.
 */
package unnamed

// Holds a mutable value. collectAll checks the items, clears `active` and always
// reports the current value, together with whether the caller is still active,
// to the collector.
class ValueCollector : ValueSource {
    lateinit var items: List<Any?>
    lateinit var config: ValueConfig
    lateinit var collector: FlowCollector2
    lateinit var state: MutableValue
    @JvmField var active = false

    override val value: Any? get() = state.value

    fun collectAll(continuation: Continuation): Any? {
        val collector = this.collector
        val state = this.state
        // A set high bit in label marks re-entry of an existing frame, and it is cleared before
        // use. Otherwise a new frame wraps the caller's continuation.
        val frame: CollectContinuation =
            if (continuation is CollectContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                continuation.label -= Int.MIN_VALUE
                continuation
            } else {
                CollectContinuation(this, continuation)
            }
        val result = frame.result
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED

        when (frame.label) {
            0 -> ResultChecks.throwOnFailure(result)
            // For labels 1 and 2 the result is checked inside the try, so a failed result is still
            // reported before it is rethrown.
            1, 2 -> {}
            else -> {
                error("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        var failure: Throwable? = null
        try {
            val list: List<Any?>
            val size: Int
            var index: Int
            when (frame.label) {
                0 -> {
                    list = items
                    size = list.size
                    index = 0
                }
                1 -> {
                    size = frame.size
                    val position = frame.index
                    val pending = frame.pending
                    list = frame.list
                    ResultChecks.throwOnFailure(result)
                    // A null result means this entry gives no value, so the machine yields and
                    // then moves to the next index. A non-null result builds the new value from
                    // config and `pending`.
                    if (result == null) {
                        frame.list = list
                        frame.pending = null
                        frame.index = position
                        frame.size = size
                        // Label 2 makes the resumption after the yield take the last branch, which
                        // advances past this entry.
                        frame.label = 2
                        if (Yielding.yieldNow(frame) == suspended) {
                            return suspended
                        }
                        index = position + 1
                    } else {
                        val config = this.config
                        state.value = ValueFactory.create(config.source, result, pending, config.primary, config.secondary)
                        // The value is set; the remaining entries are not checked.
                        index = size
                    }
                }
                else -> {
                    size = frame.size
                    val position = frame.index
                    list = frame.list
                    ResultChecks.throwOnFailure(result)
                    index = position + 1
                }
            }

            // Every entry has to be a non-null Item.
            while (index < size) {
                // The cast throws for a null entry or a non-Item entry. The catch below keeps the
                // throwable and stops the loop at that entry.
                list[index] as Item
                index++
            }
        } catch (e: Throwable) {
            failure = e
        }

        // The coroutine's active state is read before `active` is cleared, and both happen whether
        // or not the loop failed.
        val isActive = ContextHelpers.isActive(frame.context)
        active = false
        collector.invoke(CollectResult(state.value, isActive))
        if (failure != null) {
            throw failure
        }
        return Unit
    }
}
