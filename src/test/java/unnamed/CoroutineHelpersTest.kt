/*
 * Drives coroutine helpers through their continuation-passing invoke methods, covering both the
 * path that returns a value at once and the path that returns COROUTINE_SUSPENDED and resumes
 * later. The recording collectors suspend before storing, so each helper must carry its state
 * across a resumption. Other tests check plain mappings: clamping in a colour scale, masking of an
 * int argument, default interface members and handlers that forward.
 */
package unnamed

import java.util.function.DoubleFunction
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class CoroutineHelpersTest {
    /** A collector whose emit really suspends before it records the value. */
    private class Recorder : SuspendInvoker {
        val values = ArrayList<Any?>()
        override suspend fun emit(value: Any?) {
            yield()
            values += value
        }
    }

    @Test
    fun arrayDispatchEmitsTheFirstEffectThatIsNotNone() = runBlocking {
        val first = Effect()
        val recorder = Recorder()
        val dispatch = ArrayDispatchCoroutine(3, null)
        // suspendCoroutineUninterceptedOrReturn hands dispatch the caller's continuation, so the
        // Recorder's suspension comes back here as the final result.
        val result = suspendCoroutineUninterceptedOrReturn<Any?> {
            dispatch.invoke(recorder, arrayOf(Effects.NONE, first, Effect()), it)
        }
        // An array holding only NONE still emits NONE, which is why NONE is the second recorded
        // value.
        suspendCoroutineUninterceptedOrReturn<Any?> { dispatch.invoke(recorder, arrayOf(Effects.NONE), it) }
        assertSame(Unit, result)
        assertEquals(listOf(first, Effects.NONE), recorder.values)
    }

    @Test
    fun fencedCollectorDropsRepeatedValues() = runBlocking {
        val source = object : Flow {
            override suspend fun collect(collector: SuspendInvoker) {
                // Only repeats of the value just before are dropped; null is compared like any
                // value, so the 1 after null passes again.
                for (value in listOf(1, 1, 2, 2, null, null, 1)) collector.emit(value)
            }
        }
        val recorder = Recorder()
        FencedCollector().apply { delegate = source }.collect(recorder)
        assertEquals(listOf(1, 2, null, 1), recorder.values)
    }

    @Test
    fun emitReferenceCallsEmitOnItsReceiver() = runBlocking {
        val recorder = Recorder()
        suspendCoroutineUninterceptedOrReturn<Any?> { EmitReference.EMIT.invoke(recorder, "x", it) }
        assertEquals(listOf("x"), recorder.values)
    }

    @Test
    fun pollingCollectYieldsEachValueUntilTheProviderRunsDry() {
        val values = ArrayDeque(listOf(SyncSource(), SyncSource()))
        val expected = values.toList()
        val got = ArrayList<Any?>()
        var next: Continuation? = null
        var done = false
        val collector = object : FlowCollector2 {
            // invoke throws so the test fails if the body takes any path other than emit.
            override fun invoke(value: Any?) = throw AssertionError()
            override fun emit(value: Any?, continuation: Any?): Any? {
                got += value
                // Keeps the continuation emit was given, so the loop below can resume the body by
                // hand.
                next = continuation as Continuation
                return COROUTINE_SUSPENDED
            }
        }
        val body = PollingCollectContinuation({ values.removeFirstOrNull() }, null)
        // done turns true only when the body finishes, which happens once the provider returns
        // null.
        val completion = kotlin.coroutines.Continuation<Any?>(EmptyCoroutineContext) { done = it.isSuccess }
        assertSame(COROUTINE_SUSPENDED, body.invoke(collector, completion))
        // Each resume lets the body poll the next value and suspend in emit again, until the
        // provider runs dry.
        while (!done) next!!.resumeWith(Result.success(Unit))
        assertEquals(expected, got)

        // A collector that takes each value at once: the body runs to its end without suspending.
        values.addAll(expected)
        got.clear()
        val atOnce = object : FlowCollector2 {
            override fun invoke(value: Any?) = throw AssertionError()
            override fun emit(value: Any?, continuation: Any?): Any? = Unit.also { got += value }
        }
        assertSame(Unit, PollingCollectContinuation({ values.removeFirstOrNull() }, null).invoke(atOnce, completion))
        assertEquals(expected, got)
    }

    @Test
    fun connectLoopWaitsOnTheTimerOrAnimatesToItsValue() = runBlocking {
        val started = System.nanoTime()
        @Suppress("UNCHECKED_CAST")
        launch(block = ConnectLoopContinuation(TimerOwner(), 60, null, 0) as suspend CoroutineScope.() -> Unit).join()
        assertTrue(System.nanoTime() - started >= 60_000_000)

        val holder = AnimatedHolder()
        @Suppress("UNCHECKED_CAST")
        val animation = ConnectLoopContinuation(holder, 7, null, 1) as suspend CoroutineScope.() -> Unit
        launch(block = animation).join()
        assertEquals(PackedValue.of(7), holder.value)
    }

    @Test
    fun valueCollectorReportsTheValueAndWhetherTheCallerIsActive() {
        val reports = ArrayList<Any?>()
        val collector = ValueCollector().apply {
            items = listOf(object : Item {})
            config = ValueConfig(null, null, null)
            this.collector = object : FlowCollector2 {
                override fun invoke(value: Any?): Any? = reports.add(value)
            }
            state = MutableValue("v")
            active = true
        }
        val view = DelegatingState().apply { state = collector }
        // The view reads readiness and value through the collector it delegates to.
        assertTrue(view.isReady)
        val running = kotlin.coroutines.Continuation<Any?>(Job()) {}
        // A single item under a live Job gives a single report, CollectResult("v", true), and Unit
        // at once.
        assertSame(Unit, collector.collectAll(running))
        assertFalse(view.isReady)
        assertEquals("v", view.value)

        // On the second run the first item is reported with false because the Job is cancelled.
        // The plain string then fails the cast to Item.
        collector.items = listOf(object : Item {}, "not an item")
        val cancelled = kotlin.coroutines.Continuation<Any?>(Job().apply { cancel() }) {}
        try {
            collector.collectAll(cancelled)
            fail()
        } catch (expected: ClassCastException) {
        }
        assertEquals(listOf(CollectResult("v", true), CollectResult("v", false)), reports)
    }

    @Test
    fun resumeReadsTheSourceToItsEndAcrossSuspensions() = runBlocking {
        // A channel created with no capacity makes each send wait for the reader, so resume must
        // suspend between chunks.
        val chunks = Channel<ByteArray>()
        val owner = ResumeOwner(ByteSource(chunks))
        launch {
            chunks.send(byteArrayOf(1, 2))
            chunks.send(byteArrayOf(3))
            chunks.close()
        }
        // The total, 3, counts the bytes of both chunks read before the channel closed.
        val total = suspendCoroutineUninterceptedOrReturn<Any?> { ResumeSupport.resume(owner, 0, it) }
        assertEquals(3L, total)
        assertEquals(listOf<Byte>(1, 2, 3), owner.received.toByteArray().toList())
        try {
            // A second resume on the same owner, after its source has closed, throws
            // IllegalStateException.
            suspendCoroutineUninterceptedOrReturn<Any?> { ResumeSupport.resume(owner, 0, it) }
            fail()
        } catch (expected: IllegalStateException) {
        }
    }

    @Test
    fun contentHolderComposesTheInnerContent() {
        val calls = ArrayList<Any?>()
        val inner = object : (Any?, Any?) -> Any? {
            override fun invoke(first: Any?, second: Any?): Any? = calls.addAll(listOf(first, second))
        }
        // 0x37 is 0b110111. Masked with 14 (0b1110) it gives 0b0110 = 6, which the inner function
        // receives with the composer.
        ContentHolder.content.invoke(inner, "composer", 0x37)
        assertEquals(listOf("composer", 0x37 and 14), calls)
    }

    @Test
    fun delegatingHandlerForwardsEachResult() {
        val got = ArrayList<ResultValue>()
        val value = object : ResultValue {}
        DelegatingHandler().apply { handler = ResultConsumer { got += it } }.onResult(value)
        assertEquals(listOf(value), got)
    }

    @Test
    fun scaleFunctionClampsBeforeOrAfterTheTransfer() {
        // The first function doubles and the second halves, over the range 0 to 1.
        val space = RgbColorSpace(DoubleFunction { it * 2 }, DoubleFunction { it / 2 }, 0.0, 1.0)
        val forward = ScaleFunction(0).apply { owner = space }
        val inverse = ScaleFunction(1).apply { owner = space }
        // Forward clamps first: 3.0 becomes 1.0, then doubles to 2.0.
        assertEquals(2.0, forward.invoke(3.0))
        assertEquals(0.5, forward.invoke(0.25))
        // Inverse clamps last: 4.0 halves to 2.0, then clamps to 1.0. -1.0 halves to -0.5, then
        // clamps to 0.0.
        assertEquals(1.0, inverse.invoke(4.0))
        assertEquals(0.0, inverse.invoke(-1.0))
    }

    @Test
    fun chunkScannerYieldsTheKeysOfFilledSlots() {
        // Bytes from the low end: slot 0 filled, 1 empty, 2 filled, the rest empty; the second word is the sentinel.
        val word = 0x8080808080058001uL.toLong()
        val keys = Array<Any?>(16) { "k$it" }
        val cursor = ChunkCursor()
        // toList drains the scanner, and the cursor it shares ends at 2.
        val found = ChunkBoundaryScanner(PackedChunks(ChunkTable(longArrayOf(word, -1), keys)), cursor).toList()
        assertEquals(listOf("k0", "k2"), found)
        assertEquals(2, cursor.index)
    }

    @Test
    fun behaviorAllowsBothDirectionsUnlessOverridden() {
        val behavior = object : Behavior {
            override suspend fun compute(mode: MutatePriority?, block: ((Any?, Any?) -> Any?)?): Any? = null
            override fun isActive() = false
            override fun scale(f: Float) = f
        }
        // Both flags are left to their defaults, which the assertion shows are true.
        assertTrue(behavior.isSticky && behavior.isDismissible)
    }

    @Test
    fun probeRefreshesThePrimaryOrReloadsTheSecondary() = runBlocking {
        val calls = ArrayList<String>()
        val host = Host(HostController(object : Refreshable {
            override suspend fun refresh() { yield(); calls += "refresh" }
        }, object : Reloadable {
            override suspend fun reload() { yield(); calls += "reload" }
        }))
        // coroutineScope waits for whatever the probe launches, so each call is done before the
        // next. Mode 0 refreshes and mode 5 reloads.
        coroutineScope { ProbeFlow(host, 0)(this) }
        coroutineScope { ProbeFlow(host, 5)(this) }
        assertEquals(listOf("refresh", "reload"), calls)
    }
}
