/*
 * Serializes numbers, characters and strings as JSON text by appending to the character array of a
 * JsonTextBuffer held in target, and when target is a StreamPipeline, turns positions into
 * pipeline results in transform and transformSuspend. The one target field serves both roles, so
 * each method casts it to the type it needs. The enabled flag gates only the pipeline methods.
 * writeString copies the text straight in and switches to escaping from the first character that
 * needs it.
 */
package unnamed

/**
 * Writes JSON primitives into a [JsonTextBuffer] target and, while enabled,
 * passes values on to a [StreamPipeline] target.
 */
public class JsonValueWriter : AsyncLongFunction {
    /**
     * Read by transform and transformSuspend, which both yield zero when it is false; the Int
     * constructor treats any nonzero value as true.
     */
    @JvmField
    public var enabled: Boolean = false

    @JvmField
    public var target: Any? = null

    public fun writeByte(value: Byte) {
        (target as JsonTextBuffer).write(value.toString())
    }

    public constructor()

    public constructor(target: String, enabled: Boolean) {
        this.enabled = enabled
        this.target = target
    }

    public constructor(target: StreamPipeline, enabled: Int) {
        this.target = target
        this.enabled = enabled != 0
    }

    public fun writeChar(value: Char) {
        val buffer: JsonTextBuffer = target as JsonTextBuffer
        // Makes room for one more character at index size before it is stored there and size is
        // advanced.
        buffer.ensureCapacity(buffer.size, 1)
        (buffer.array as CharArray)[buffer.size++] = value
    }

    public override fun transform(
        offset: Long,
        position: Long,
        bytesRead: Int
    ): Long {
        return if (enabled) {
            val pipeline: StreamPipeline = target as StreamPipeline
            // While the source reports busy, the result is zero and nothing is consumed.
            if (pipeline.source.isBusy()) {
                return 0L
            }

            pipeline.toPacked(pipeline.adjust(pipeline.source.consume(pipeline.adjust(pipeline.toScalar(position)))))
        } else {
            0L
        }
    }

    public override suspend fun transformSuspend(
        offset: Long,
        position: Long
    ): Any? {
        var value: Long = 0L
        if (enabled) {
            val pipeline: StreamPipeline = target as StreamPipeline
            // While the pipeline is running, process is skipped and value stays 0, so the result
            // is subtract(position, 0).
            if (!pipeline.isRunning) {
                value = (pipeline.process(position) as LongResult).value
            }
            value = LongResult.subtract(position, value)
        }
        return LongResult.box(value)
    }

    /**
     * Writes an integer.
     */
    public fun writeInt(value: Int) {
        (target as JsonTextBuffer).write(value.toString())
    }

    public fun disable() {
        enabled = false
    }

    public fun writeLong(value: Long) {
        (target as JsonTextBuffer).write(value.toString())
    }

    public fun writeShort(value: Short) {
        (target as JsonTextBuffer).write(value.toString())
    }

    /**
     * Writes a string value with escaping.
     */
    public fun writeString(value: String) {
        val out: JsonTextBuffer = target as JsonTextBuffer
        var textEnd: Int = value.length + 2
        // Reserves room for the text plus both quotes, so the fast path can write through chars
        // with no further checks; for example "ab" written at size 0 takes 4 slots, with quotes at
        // 0 and 3 and size ending at 4.
        out.ensureCapacity(out.size, textEnd)
        val chars: CharArray = out.array as CharArray
        val start: Int = out.size
        val textStart: Int = start + 1
        chars[start] = '"'
        textEnd = value.length
        value.toCharArray(chars, textStart, 0, textEnd)
        // textEnd now marks the end of the copied text in the array, and i - textStart maps an array
        // index back to a value index.
        textEnd += textStart
        var i: Int = textStart
        // The string is copied as is; from the first character that needs escaping on, it is rewritten.
        while (i < textEnd) {
            val c: Char = chars[i]
            if (c > '\u001F' && c != '"' && c != '\\') {
                i++
                continue
            }
            val length: Int = value.length
            // Rewrites from the first offending character to the end of value over the copy
            // already in the array, ensuring capacity at each step because an escape can take more
            // than one slot, and reading the array from out again after each call.
            for (index in i - textStart until length) {
                out.ensureCapacity(i, 2)
                val ch: Char = value[index]
                val markers: ByteArray = JsonEscapeTables.escapeMarkers
                // Characters past the end of the marker table, or with marker 0, are copied
                // unchanged; marker 1 selects a full replacement string, and any other marker is
                // written as a backslash followed by that marker as a character.
                if (ch.code < markers.size) {
                    val marker: Byte = markers[ch.code]
                    if (marker.toInt() != 0) {
                        if (marker.toInt() == 1) {
                            val replacement: String = JsonEscapeTables.escapeStrings[ch.code]!!
                            out.ensureCapacity(i, replacement.length)
                            val charArray: CharArray = out.array as CharArray
                            replacement.toCharArray(charArray, i, 0, replacement.length)
                            out.size = i + replacement.length
                            i = out.size
                        } else {
                            val array: CharArray = out.array as CharArray
                            array[i] = '\\'
                            array[i + 1] = marker.toInt().toChar()
                            i += 2
                            out.size = i
                        }
                    } else {
                        val array: CharArray = out.array as CharArray
                        array[i] = ch
                        i++
                    }
                } else {
                    val array: CharArray = out.array as CharArray
                    array[i] = ch
                    i++
                }
            }
            val quoteAt: Int = i
            out.ensureCapacity(quoteAt, 1)
            (out.array as CharArray)[quoteAt] = '"'
            out.size = quoteAt + 1
            return
        }
        // Reached only when no character needed escaping, so i equals textEnd and the slot
        // reserved earlier takes the closing quote.
        val quoteAt: Int = i
        chars[quoteAt] = '"'
        out.size = quoteAt + 1
    }

    public fun close() {
    }

    public fun flush() {
    }
}
