/*
 * Drives SignedArchiveLoader through its mode byte using two helpers. suspending wraps a suspend
 * block as the two-argument function the loader takes, and runs it through callSuspend with the
 * given continuation. loader casts the loader to a suspend CoroutineScope extension, so a test can
 * invoke it on its own scope.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** SignedArchiveLoader's other two bodies: replacing the job of a SlotHolder (mode 0), running a block and waiting (mode 3). */
class SignedArchiveLoaderModesTest {
    private fun suspending(body: suspend () -> Any?) = object : (Any?, Any?) -> Any? {
        override fun invoke(scope: Any?, continuation: Any?): Any? = callSuspend(continuation as Continuation, body)
    }

    @Suppress("UNCHECKED_CAST")
    private fun loader(input: Any, mode: Int) = SignedArchiveLoader(input, null, mode.toByte()) as suspend CoroutineScope.() -> Any?

    @Test
    fun aNewRunCancelsTheJobItReplaces() = runBlocking {
        var runs = 0
        // The block counts its runs and then suspends until cancelled, so its job stays active
        // until another run replaces it.
        val holder = SlotHolder(suspending { runs++; awaitCancellation() })
        assertEquals(true, loader(holder, 0)(this))
        // The slot now holds a Token whose job is the run that was just started.
        val first = (holder.slot.get() as Token).job
        delay(50)
        // The second mode-0 run cancels the first job; the delays give each launched block time to
        // start, so runs reaches 2.
        assertEquals(true, loader(holder, 0)(this))
        first.join()
        assertTrue(first.isCancelled)
        delay(50)
        assertEquals(2, runs)
        (holder.slot.get() as Token).job.cancelAndJoin()
    }

    @Test
    fun aBlockRunsOnTheScopesDispatcherAndItsOutcomeIsReturned() {
        // Mode 3 returns the block's value whether or not it suspends first, and an exception from
        // the block is rethrown out of runBlocking.
        assertEquals("late", runBlocking(Dispatchers.Default) { loader(suspending { delay(20); "late" }, 3)(this) })
        assertEquals("now", runBlocking(Dispatchers.Default) { loader(suspending { "now" }, 3)(this) })
        assertThrows(IllegalStateException::class.java) {
            runBlocking(Dispatchers.Default) { loader(suspending { delay(20); error("failed") }, 3)(this) }
        }
    }
}
