/*
 * Exercises ChoreographerDispatchContext in three setups and tests its coroutine-context
 * operations. The first setup uses a Choreographer with a FrameCallbackState, the second a
 * TransformConfig with a Scope, and the third a Latch in front of another clock. awaitFrame is the
 * shared driver: it suspends on execute with frameTime and appends whatever the clock resumes it
 * with. Because frameTime returns its argument, each result is the frame value the clock handed
 * over.
 */
package unnamed

import android.os.Looper
import android.view.Choreographer
import java.time.Duration
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrameClockTest {
    private val frameTime = object : FlowCollector2 {
        override fun invoke(value: Any?): Any? = value
    }

    private fun CoroutineScope.awaitFrame(clock: ChoreographerDispatchContext, results: MutableList<Any?>) =
        launch(Dispatchers.Unconfined) {
            results += suspendCoroutineUninterceptedOrReturn<Any?> { clock.execute(frameTime, it) }
        }

    private fun CoroutineScope.fallbackClock() = ChoreographerDispatchContext(1).also {
        it.target = TransformConfig(10)
        // Sharing the caller's coroutineContext puts any job this clock starts under the caller's
        // Job, which the second test checks for leftovers.
        it.source = object : Scope {
            override val coroutineContext = this@fallbackClock.coroutineContext
        }
    }

    @Test
    fun choreographerClockRunsTheWaitsOfOneTickTogether() {
        val choreographer = Choreographer.getInstance()
        val frame = FrameCallbackState(choreographer)
        val clock = ChoreographerDispatchContext(0).apply {
            target = frame
            source = choreographer
        }
        val results = ArrayList<Any?>()
        // A plain Job scope is used instead of runBlocking, so the test thread stays free to idle
        // the main looper that runs the Choreographer's callbacks.
        val scope = CoroutineScope(Job())
        scope.awaitFrame(clock, results)
        scope.awaitFrame(clock, results).cancel()
        scope.awaitFrame(clock, results)
        // The test expects the cancelled wait to leave no callback behind, so three waits give two
        // entries.
        assertEquals(2, frame.callbacks.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(2, results.size)
        // Both remaining waits are resumed by the same frame, so they receive the same Long.
        assertTrue(results[0] is Long && results[0] == results[1])
    }

    @Test
    fun fallbackClockDeliversAFrameUnlessCancelled() = runBlocking {
        val clock = fallbackClock()
        val results = ArrayList<Any?>()
        awaitFrame(clock, results).join()
        assertTrue(results.single() is Long)
        // After the cancel, 50 ms leaves room for a stray frame; none may arrive, and no child job
        // may outlive the test.
        awaitFrame(clock, results).cancel()
        delay(50)
        assertEquals(1, results.size)
        assertTrue(coroutineContext[Job]!!.children.none())
    }

    @Test
    fun latchClockWaitsForTheLatchThenAsksItsParent() = runBlocking {
        val latch = Latch()
        val clock = ChoreographerDispatchContext(2).apply {
            target = latch
            source = fallbackClock()
        }
        val results = ArrayList<Any?>()
        val waiting = awaitFrame(clock, results)
        // While the latch is closed the wait stays suspended; opening it lets the wait go on to
        // the fallback clock given as source.
        delay(50)
        assertTrue(results.isEmpty())
        latch.open()
        waiting.join()
        awaitFrame(clock, results).join()
        assertEquals(2, results.count { it is Long })
    }

    @Test
    fun contextOpsKeyTheClockAsTheFrameClock() {
        val clock = ChoreographerDispatchContext(0)
        val other = ChoreographerDispatchContext(1)
        assertSame(clock, clock.get(ContextKeys.FRAME_CLOCK))
        assertNull(clock.get(ContextKeys.INTERCEPTOR))
        assertSame(other, clock.plus(other).get(ContextKeys.FRAME_CLOCK))
        assertNull(clock.minusKey(ContextKeys.FRAME_CLOCK).get(ContextKeys.FRAME_CLOCK))
        assertSame(clock, clock.minusKey(ContextKeys.INTERCEPTOR))
    }
}
