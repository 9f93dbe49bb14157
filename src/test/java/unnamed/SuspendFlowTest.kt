/*
 * Feeds pointer changes through one shared flow into three SuspendFlow collectors, kinds 0 to 2,
 * that share one Transport, and reads the gesture strings they queue on its gestures channel. The
 * test waits until all three collectors have subscribed before it emits anything. A
 * MutableSharedFlow without replay drops emissions that no subscriber receives.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuspendFlowTest {
    @Test
    fun pointerEventsBecomeGesturesOnTheTransport() = runBlocking {
        val pointer = MutableSharedFlow<PointerChange>()
        val source = object : Source {
            override fun render(holder: CollectorHolder, collector: Collector, content: ComposableFunction?, composer: Composer, changed: Int) {}
            override val events get() = pointer
        }
        val transport = Transport()
        val tasks = (0..2).map { kind -> launch { SuspendFlow(source, transport, kind.toByte())(this) } }
        pointer.subscriptionCount.first { it == 3 }
        suspend fun next(count: Int) = withTimeout(5000) { List(count) { transport.gestures.receive() } }
        // x and y are packed as two floats into one long, with y always 0 here.
        suspend fun send(x: Int, pressed: Boolean) = pointer.emit(PointerChange(pressed, LongResult.pack(x.toFloat(), 0f)))

        send(1, true); send(2, true); send(2, false)
        // Compared as a set because the three collectors run concurrently: a press at 1, a drag to
        // 2 and a release, which gives a tap.
        assertEquals(setOf("press 1,0", "drag 2,0", "tap 2,0"), next(3).toSet())
        assertFalse(transport.pressed)
        send(5, true)
        // Holding at 5 without a release yields a long press and leaves the transport pressed.
        assertEquals(listOf("press 5,0", "longPress 5,0"), next(2))
        assertTrue(transport.pressed)
        send(5, false)
        send(7, true); send(7, false); send(7, true); send(7, false)
        // Two quick press-and-release pairs at 7 give two presses followed by doubleTap.
        assertEquals(listOf("press 7,0", "press 7,0", "doubleTap"), next(3))
        tasks.forEach { it.cancel() }
    }
}
