/*
 * Checks that a FlowSource shows nothing until something collects it. Once collected, it draws its
 * Source's content in a ComposeHost and passes what the shown holder's flow emits to the
 * collector. Cancelling the collection removes the content again. The collect call is driven by
 * hand, so the test thread stays in step with the runBlocking event loop and the main looper.
 */
package unnamed

import android.os.Looper
import android.widget.TextView
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlowSourceTest {
    @Test
    fun collectingShowsTheHolderAndReceivesWhatItsContentEmits() = runBlocking {
        val outer = this
        var shown: CollectorHolder? = null
        val source = FlowSource().apply {
            state = MutableValue(null)
            // The scope borrows runBlocking's context, so work the FlowSource launches runs on the
            // same event loop the test yields to.
            scope = object : Scope, CoroutineScope by outer {}
            source = Source { holder, _, _, composer, _ ->
                shown = holder
                composer.text("Shown", null, 0, null)
            }
        }
        val host = ComposeHost(RuntimeEnvironment.getApplication(), { composer: Any?, _: Any? ->
            source.Content(null, composer as Composer, 0)
            Unit
        })
        assertEquals(0, host.view.childCount)
        val received = mutableListOf<Any?>()
        // UNDISPATCHED runs collect at once on this thread up to its first suspension, so the
        // holder is set up before the next yield.
        val collecting = launch(start = CoroutineStart.UNDISPATCHED) {
            suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
                source.collect({ received += it }, object : CollectFrame, kotlin.coroutines.Continuation<Any?> by cont {})
            }
        }
        // yield gives runBlocking's loop a turn before the main looper is idled to draw the
        // content.
        yield()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Shown", (host.view.getChildAt(0) as TextView).text.toString())
        shown!!.flow!!.tryEmit("tapped")
        yield()
        assertEquals(listOf<Any?>("tapped"), received)
        collecting.cancel()
        yield()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, host.view.childCount)
        host.dispose()
    }
}
