package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class JsonValueWriterTest {
    private fun written(write: JsonValueWriter.() -> Unit): String {
        val buffer = JsonTextBuffer()
        JsonValueWriter().apply { target = buffer }.write()
        return buffer.toString()
    }

    @Test
    fun stringsAreQuotedAndEscaped() {
        assertEquals("\"plain\"", written { writeString("plain") })
        assertEquals("\"a\\\"b\\\\c\\nd\\u0001é\"", written { writeString("a\"b\\c\nd\u0001é") })
        // Escaping grows the buffer past its first 128 chars.
        assertEquals("\"" + "\\t".repeat(100) + "\"", written { writeString("\t".repeat(100)) })
    }

    @Test
    fun numbersAndCharsAreWrittenAsText() {
        assertEquals("-7,12,300,9000000000x", written {
            writeByte(-7); writeChar(','); writeShort(12); writeChar(','); writeInt(300); writeChar(',')
            writeLong(9000000000L); writeChar('x')
        })
    }

    /** A source that takes half of each delta, or nothing while busy. */
    private class HalfSource(val busy: Boolean) : StreamPipeline.Source {
        val deltas = ArrayList<Float>()
        override fun isBusy() = busy
        override fun consume(delta: Float): Float = (delta / 2).also { deltas.add(delta) }
    }

    @Test
    fun scrollAndFlingGoToThePipelineOnlyWhileEnabled() = runBlocking {
        val source = HalfSource(busy = false)
        val pipeline = StreamPipeline(source, true, true)
        val writer = JsonValueWriter(pipeline, 1)
        val available = LongResult.pack(3f, 8f)
        // Vertical and reversed: the source sees -8 and takes -4, reported back as 4 on y.
        assertEquals(LongResult.pack(0f, 4f), writer.transform(0L, available, 1))
        assertEquals(listOf(-8f), source.deltas)
        // The fling leaves x 3 and y 4 of the velocity, so 4 on y counts as consumed.
        assertEquals(LongResult.pack(0f, 4f), (writer.transformSuspend(0L, available) as LongResult).value)
        // While a fling runs, the whole velocity counts as consumed and the source is not asked.
        pipeline.isRunning = true
        assertEquals(available, (writer.transformSuspend(0L, available) as LongResult).value)
        writer.disable()
        assertEquals(0L, writer.transform(0L, available, 1))
        assertEquals(0L, (writer.transformSuspend(0L, available) as LongResult).value)
        assertEquals(2, source.deltas.size)
        assertEquals(0L, JsonValueWriter(StreamPipeline(HalfSource(busy = true), false, false), 1).transform(0L, available, 1))
    }
}
