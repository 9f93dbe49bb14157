// Stand-in for Compose's scrolling logic (ScrollingLogic over a scrollable state) and its packed Offset/Velocity values, under the names JsonValueWriter's scroll role uses.
package unnamed

/** Scrolls [source] along one axis of packed two-float values; [reversed] flips the direction. */
class StreamPipeline(@JvmField val source: Source, private val vertical: Boolean, private val reversed: Boolean) {
    interface Source {
        fun isBusy(): Boolean

        /** Scrolls by [delta] and returns the part taken. */
        fun consume(delta: Float): Float
    }

    /** True while a fling runs. */
    @JvmField
    var isRunning: Boolean = false

    fun toScalar(packed: Long): Float = if (vertical) LongResult.y(packed) else LongResult.x(packed)

    fun toPacked(value: Float): Long = if (vertical) LongResult.pack(0f, value) else LongResult.pack(value, 0f)

    fun adjust(value: Float): Float = if (reversed) -value else value

    /** A fling: the source takes what it can of [velocity]; returns the velocity left. */
    fun process(velocity: Long): Any {
        isRunning = true
        try {
            return LongResult(LongResult.subtract(velocity, toPacked(adjust(source.consume(adjust(toScalar(velocity)))))))
        } finally {
            isRunning = false
        }
    }
}

/** Two floats packed in a long, x in the high half. */
class LongResult(@JvmField val value: Long) {
    companion object {
        @JvmStatic
        fun pack(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

        @JvmStatic
        fun x(packed: Long): Float = Float.fromBits((packed ushr 32).toInt())

        @JvmStatic
        fun y(packed: Long): Float = Float.fromBits(packed.toInt())

        @JvmStatic
        fun subtract(a: Long, b: Long): Long = pack(x(a) - x(b), y(a) - y(b))

        @JvmStatic
        fun box(value: Long): LongResult = LongResult(value)
    }
}
