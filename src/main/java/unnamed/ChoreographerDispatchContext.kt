/*
 * Acts as a single-element coroutine context keyed by FRAME_CLOCK, and execute is its one piece of
 * behaviour. `target` and `source` are untyped and are cast differently in each mode, so they must
 * hold the matching objects before execute is called. Modes 0 and 1 suspend through a
 * CancellableContinuation that the frame callback or transform input later completes. The other
 * mode is a hand-written state machine over a FrameContinuation: it waits on the latch, then
 * delegates to the context in `source`. The remaining overrides route plus, get and minusKey
 * through ContextHelpers, and fold visits only this element.
 */
package unnamed

import android.view.Choreographer

// Context element that runs frame callbacks. `mode` selects the variant: 0 posts the
// callback to a Choreographer, 1 hands it to a TransformConfig, any other value waits
// for a Latch to open and then delegates to another ChoreographerDispatchContext.
class ChoreographerDispatchContext(val mode: Byte) : ContextElement {
    /**
     * Holds a FrameCallbackState in mode 0, a TransformConfig in mode 1 and a Latch in any other
     * mode.
     */
    var target: Any? = null
    /**
     * Holds a Choreographer in mode 0, a Scope in mode 1 and, in any other mode, the
     * ChoreographerDispatchContext that the work is delegated to.
     */
    var source: Any? = null

    override fun getKey(): ContextKey = ContextKeys.FRAME_CLOCK

    fun execute(onFrame: FlowCollector2, continuation: Continuation): Any? {
        when (mode.toInt()) {
            0 -> {
                val frame = target as FrameCallbackState
                // The continuation is wrapped after interception, so whoever resumes the
                // FrameCallback resumes through the caller's dispatcher.
                val cancellable = CancellableContinuation(1, CoroutineIntercepts.intercepted(continuation))
                cancellable.initCancellability()

                val callback = FrameCallback().also {
                    it.continuation = cancellable
                    it.owner = onFrame
                }

                if (frame.choreographer == source as Choreographer) {
                    // Batch on the same choreographer's frame tick.
                    synchronized(frame.lock) {
                        frame.callbacks.add(callback)
                        // The `scheduled` flag means the state's own callback is posted once,
                        // however many callbacks join the list before it runs. The check and the
                        // add share the lock.
                        if (!frame.scheduled) {
                            frame.scheduled = true
                            frame.choreographer.postFrameCallback(frame.callback)
                        }
                    }
                    // The handler is registered only after the callback is queued, and it receives
                    // the state and the callback so that cancellation can reach both.
                    cancellable.invokeOnCancellation(ResumeTask(1).also {
                        it.first = frame
                        it.second = callback
                    })
                } else {
                    // Different choreographer — post the callback on it directly.
                    (source as Choreographer).postFrameCallback(callback)
                    cancellable.invokeOnCancellation(ResumeTask(2).also {
                        it.first = this
                        it.second = callback
                    })
                }
                // getResult yields COROUTINE_SUSPENDED until the callback resumes `cancellable`.
                return cancellable.getResult()
            }
            1 -> {
                val cancellable = CancellableContinuation(1, CoroutineIntercepts.intercepted(continuation))
                cancellable.initCancellability()

                val transform = target as TransformConfig
                val input = TransformInput().also {
                    it.continuation = cancellable
                    it.owner = onFrame
                }
                val result = transform.transform(input, source as Scope)

                // The value returned by transform is stored in the handler, so cancellation can
                // act on whatever transform produced for this input.
                cancellable.invokeOnCancellation(CancelHandler(2).also {
                    it.handle = result
                })
                return cancellable.getResult()
            }
            else -> {
                // A set high bit in label marks re-entry of an existing FrameContinuation. The bit
                // is cleared before use, so 0x80000001 becomes 1. Otherwise a new frame wraps the
                // caller's continuation and starts at label 0.
                val frameContinuation: FrameContinuation =
                    if (continuation is FrameContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                        continuation.label -= Int.MIN_VALUE
                        continuation
                    } else {
                        FrameContinuation(this, continuation)
                    }

                var callback = onFrame
                val result = frameContinuation.result
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                when (frameContinuation.label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val latch = target as Latch
                        // The callback is kept in the frame because the local is lost if this call
                        // suspends. Label 1 restores it on resumption.
                        frameContinuation.savedCallback = callback
                        frameContinuation.label = 1

                        val isOpen = synchronized(latch.lock) { latch.isOpen }
                        val awaited: Any?
                        if (isOpen) {
                            awaited = Unit
                        } else {
                            // Park until the latch opens.
                            val cancellable =
                                CancellableContinuation(1, CoroutineIntercepts.intercepted(frameContinuation))
                            cancellable.initCancellability()
                            // The awaiter is added under the same lock that guards isOpen, so
                            // whoever opens the latch sees it in `awaiters`.
                            synchronized(latch.lock) {
                                (latch.awaiters as ArrayList<Any?>).add(cancellable)
                            }
                            cancellable.invokeOnCancellation(ResumeTask(5).also {
                                it.first = latch
                                it.second = cancellable
                            })
                            val waitResult = cancellable.getResult()
                            // Any result other than the suspended marker is reduced to Unit, so
                            // only a suspension stops this call here.
                            awaited = if (waitResult != suspended) Unit else waitResult
                        }
                        if (awaited == suspended) {
                            return suspended
                        }
                    }
                    // Reached when the latch resumes the frame. The saved callback is restored
                    // before falling through to the delegation below.
                    1 -> {
                        callback = frameContinuation.savedCallback!!
                        ResultChecks.throwOnFailure(result)
                    }
                    // Label 2 means the delegated execute suspended and has now resumed the frame,
                    // so its value is this call's result.
                    2 -> {
                        ResultChecks.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }

                val parent = source as ChoreographerDispatchContext
                // The saved callback is cleared and the label is set to 2 before delegating, so a
                // resumption coming from the parent returns straight through the label 2 branch.
                frameContinuation.savedCallback = null
                frameContinuation.label = 2
                return parent.execute(callback, frameContinuation)
            }
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext = ContextHelpers.plus(this, context)

    override fun get(key: ContextKey): ContextElement? = ContextHelpers.get(this, key)

    /**
     * This element is the whole context here, so the operation runs once, with this element.
     */
    override fun fold(operation: (Any?, Any?) -> Any?, initial: Any?): Any? = operation.invoke(initial, this)

    override fun minusKey(key: ContextKey): CoroutineContext = ContextHelpers.minusKey(this, key)
}
