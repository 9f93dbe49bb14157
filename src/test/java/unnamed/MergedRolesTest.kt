/*
 * Exercises several unrelated behaviours through a few shared types: JmapRepository as paragraph
 * intrinsics and as an awaiter registry, and PhotoUploadClient as a request builder, a call
 * dispatcher, a model provider and a regex match result. Each test fills in only the fields that
 * role reads. It then checks results through public calls and through the collections it passed
 * in. The dispatcher test runs real threads held back by a latch, so it polls against a deadline
 * instead of asserting right after the release.
 */
package unnamed

import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ModelA and ModelB are two distinct StoredModel subclasses, so a lookup under one key can switch
 * type.
 */
class ModelA : StoredModel()

class ModelB : StoredModel()

@RunWith(RobolectricTestRunner::class)
class MergedRolesTest {
    /**
     * Only the second argument, the text direction, varies between styles; every other argument
     * stays null.
     */
    private fun style(direction: Int) = ParagraphStyle(null, direction, null, null, null, null, null, null, null)

    @Test
    fun nestedParagraphStylesBecomeConsecutiveParagraphs() {
        // The outer style covers 0..11 and the inner one 0..5. The expected split is 0..5 then
        // 5..11, so overlapping ranges become adjacent paragraphs with no gap.
        val text = AnnotatedString("hello world", null, listOf(AnnotatedRange(0, 11, style(1)), AnnotatedRange(0, 5, style(2))))
        val intrinsics = JmapRepository(text, DensityInfo(1f, 1f), FontFamilyResolver(), RichTextStyle(null, style(0)), emptyList(), false)
        assertEquals(listOf(0 to 5, 5 to 11), (intrinsics.extra as List<ParagraphIntrinsicInfo>).map { it.startIndex to it.endIndex })
        assertTrue(intrinsics.maxIntrinsicWidth() >= intrinsics.minIntrinsicWidth())
    }

    @Test
    fun awaitersAnnouncedOnceDrainedTogetherAndFailedTogether() {
        val registry = JmapRepository()
        var announced = 0
        val first = FrameAwaiter { }
        val second = FrameAwaiter { }
        // The callback runs only for the first registration, so two awaiters give one
        // announcement.
        registry.registerAwaiter(first, { announced++ })
        registry.registerAwaiter(second, { announced++ })
        assertEquals(1, announced)
        val drained = ArrayList<Any?>()
        // Draining hands back every awaiter in the order it was registered.
        registry.drainAwaiters({ drained.add(it) })
        assertEquals(listOf<Any?>(first, second), drained)

        val failing = JmapRepository()
        val failures = ArrayList<Throwable>()
        // This callback throws, and its error reaches this awaiter and is kept. The next
        // registration fails with the same message and gets the idle handle instead of a live one.
        failing.registerAwaiter(FrameAwaiter { failures.add(it) }, { error("no clock") })
        assertSame(UploadMapper.idleHandle, failing.registerAwaiter(FrameAwaiter { failures.add(it) }, null))
        assertEquals(listOf("no clock", "no clock"), failures.map { it.message })
    }

    @Test
    fun requestBuiltShownWithSecretsHiddenAndRebuilt() {
        val builder = PhotoUploadClient()
        assertEquals("url == null", assertThrows(IllegalStateException::class.java) { builder.buildRequest() }.message)
        builder.factory = RequestUrl("https://drive.cloudhost.example/x")
        builder.setMethod("GET")
        builder.requestCounter = HeaderListBuilder().add("Authorization", "Bearer t").add("Accept", "json")
        builder.uploadFolderId = emptyMap<Any, Any>()
        val request = builder.buildRequest()
        // The Authorization value is masked in toString, while other headers print as set.
        assertEquals(
            "Request{method=GET, url=https://drive.cloudhost.example/x, headers=[Authorization:\u2588\u2588, Accept:json]}",
            request.toString()
        )
        // newBuilder carries over the method and the header pairs in their original order.
        val again = request.newBuilder()
        assertEquals("GET", again.method)
        assertEquals(listOf("Authorization" to "Bearer t", "Accept" to "json"), (again.headers as HeaderListBuilder).pairs)
        assertThrows(IllegalArgumentException::class.java) { builder.setMethod("POST") }
    }

    @Test
    fun dispatcherRunsFivePerHostAndPromotesWhenOneFinishes() {
        val dispatcher = PhotoUploadClient()
        val ready = ArrayDeque<Any?>()
        dispatcher.auth = ready
        dispatcher.requestCounter = ArrayDeque<Any?>()
        dispatcher.uploadFolderId = ArrayDeque<Any?>()
        val release = CountDownLatch(1)
        val started = AtomicInteger()
        val sameHost = AtomicInteger()
        // All six calls share one per-host counter, so they count as a single host.
        repeat(6) {
            val call = QueuedCall(HttpCall(ConfigBuilder().apply { this.dispatcher = dispatcher }) { started.incrementAndGet(); release.await() }, CallbackHolder(null))
            call.callsPerHost = sameHost
            ready.add(call)
        }
        // Five calls start and move to the running queue, and the sixth stays in the ready queue.
        dispatcher.startReadyCalls()
        assertEquals(5, (dispatcher.requestCounter as ArrayDeque<*>).size)
        assertEquals(1, ready.size)
        release.countDown()
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
        // Polls every 10 ms for up to 5 s until all six calls have run and the per-host counter is
        // back to zero. The sixth call only runs if a finished call promotes it.
        while ((started.get() < 6 || sameHost.get() > 0) && System.nanoTime() < deadline) Thread.sleep(10)
        assertEquals(6, started.get())
        assertEquals(0, ready.size)
    }

    @Test
    fun viewModelsKeptByKeyAndReplacedByAnotherType() {
        val provider = PhotoUploadClient()
        provider.uploadFolderId = ExtrasKey()
        provider.factory = ModelStore()
        provider.auth = object : ModelFactory {}
        provider.requestCounter = Extras()
        // The same type and key return the stored instance. A different type under that key
        // replaces it and clears the old one.
        val first = provider.getModel(TypeRef(ModelA::class.java), "k")
        assertSame(first, provider.getModel(TypeRef(ModelA::class.java), "k"))
        val second = provider.getModel(TypeRef(ModelB::class.java), "k")
        assertNotSame(first, second)
        assertTrue(first.cleared)
    }

    @Test
    fun regexGroupsAndRangeOfTheMatch() {
        val matcher = Pattern.compile("(a)(b)?").matcher("xa")
        matcher.find()
        val match = PhotoUploadClient(matcher, "xa")
        // The match covers index 1 only, so the range is 1..1 inclusive, and the unmatched
        // optional group reads as an empty string.
        assertEquals(1..1, match.matchRange())
        assertEquals(listOf("a", "a", ""), match.capturedGroups())
    }
}
