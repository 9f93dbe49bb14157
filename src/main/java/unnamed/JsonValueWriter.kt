package unnamed

/**
 * Writes JSON primitives into a [JsonTextBuffer] target and, while enabled,
 * passes values on to a [StreamPipeline] target.
 */
public class JsonValueWriter : AsyncLongFunction {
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

    /**
     * Any nonzero enabled value turns the writer on.
     */
    public constructor(target: StreamPipeline, enabled: Int) {
        this.target = target
        this.enabled = enabled != 0
    }

    public fun writeChar(value: Char) {
        val buffer: JsonTextBuffer = target as JsonTextBuffer
        // Reserves one slot past the current size, then stores the char and advances size.
        buffer.ensureCapacity(buffer.size, 1)
        (buffer.array as CharArray)[buffer.size++] = value
    }

    public override fun transform(
        offset: Long,
        position: Long,
        bytesRead: Int
    ): Long {
        // Returns 0 both when disabled and when the pipeline source is busy, so a 0 result does
        // not tell the two apart.
        return if (enabled) {
            val pipeline: StreamPipeline = target as StreamPipeline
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
        // While disabled the boxed result is 0. While enabled and the pipeline is running, process
        // is skipped and the subtraction uses 0.
        if (enabled) {
            val pipeline: StreamPipeline = target as StreamPipeline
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
    public fun writeString(buffer: String) {
        val s: JsonTextBuffer = target as JsonTextBuffer
        // Reserve room for the text plus both quotes, so the no-escape path needs no further
        // reservation. For "ab" written at size 0, the quotes land at 0 and 3 and size ends at 4.
        var title: Int = buffer.length + 2
        s.ensureCapacity(s.size, title)
        val title0: CharArray = s.array as CharArray
        val start: Int = s.size
        val msg: Int = start + 1
        title0[start] = '"'
        title = buffer.length
        buffer.toCharArray(title0, msg, 0, title)
        // title now marks the end of the copied text in the array, and i - msg maps an array index
        // back to a buffer index.
        title += msg
        var i: Int = msg
        // The string is copied as is; from the first character that needs escaping on, it is rewritten.
        while (i < title) {
            val title2: Char = title0[i]
            // Only control characters up to U+001F, quote and backslash end the fast scan.
            if (title2 > '\u001F' && title2 != '"' && title2 != '\\') {
                i++
                continue
            }
            val length: Int = buffer.length
            // Rewriting resumes at the first flagged character; earlier characters stay where they
            // were copied. Each step reserves two slots first.
            for (title4 in i - msg until length) {
                s.ensureCapacity(i, 2)
                val param2: Char = buffer[title4]
                val param3: ByteArray = JsonEscapeTables.escapeMarkers
                // Characters past the marker table and those with marker 0 are copied unchanged.
                // Marker 1 selects a whole replacement string, and any other marker is written
                // after a backslash.
                if (param2.code < param3.size) {
                    val system0: Byte = param3[param2.code]
                    if (system0.toInt() != 0) {
                        if (system0.toInt() == 1) {
                            val title6: String = JsonEscapeTables.escapeStrings[param2.code]!!
                            s.ensureCapacity(i, title6.length)
                            val charArray: CharArray = s.array as CharArray
                            title6.toCharArray(charArray, i, 0, title6.length)
                            s.size = i + title6.length
                            i = s.size
                        } else {
                            val title5: CharArray = s.array as CharArray
                            title5[i] = '\\'
                            title5[i + 1] = system0.toInt().toChar()
                            i += 2
                            s.size = i
                        }
                    } else {
                        val title5: CharArray = s.array as CharArray
                        title5[i] = param2
                        i++
                    }
                } else {
                    val title5: CharArray = s.array as CharArray
                    title5[i] = param2
                    i++
                }
            }
            // size is set only here and in the escape branches, so it is final only after the
            // closing quote.
            val b1: Int = i
            s.ensureCapacity(b1, 1)
            (s.array as CharArray)[b1] = '"'
            s.size = b1 + 1
            return
        }
        val b3: Int = i
        title0[b3] = '"'
        s.size = b3 + 1
    }

    public fun close() {
    }

    public fun flush() {
    }
}
