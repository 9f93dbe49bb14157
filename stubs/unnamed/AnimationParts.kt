// Stands in for Compose animation internals (vectorized specs over float specs, animation vectors, fling decay) for PhotoUploadClient's vector animation role.
package unnamed

import kotlin.math.abs

interface VectorAnimation {
    fun vectorVelocity(playTimeNanos: Long, initialValue: MotionVector, targetValue: MotionVector, initialVelocity: MotionVector): MotionVector
    fun vectorValue(playTimeNanos: Long, initialValue: MotionVector, targetValue: MotionVector, initialVelocity: MotionVector): MotionVector
    fun vectorEndVelocity(initialValue: MotionVector, targetValue: MotionVector, initialVelocity: MotionVector): MotionVector
    fun vectorDuration(initialValue: MotionVector, targetValue: MotionVector, initialVelocity: MotionVector): Long
}

class MotionVector(vararg values: Float) {
    private val values = values.copyOf()

    fun newVector(): MotionVector = MotionVector(*FloatArray(values.size))

    fun componentCount(): Int = values.size

    fun componentAt(index: Int): Float = values[index]

    fun updateComponent(value: Float, index: Int) {
        values[index] = value
    }
}

/** One float animation: value and velocity at a time, end velocity, duration. */
interface FloatSpec {
    fun valueAtNanos(playTimeNanos: Long, initial: Float, target: Float, initialVelocity: Float): Float
    fun velocityAtNanos(playTimeNanos: Long, initial: Float, target: Float, initialVelocity: Float): Float
    fun finalVelocity(initial: Float, target: Float, initialVelocity: Float): Float
    fun durationNanosFor(initial: Float, target: Float, initialVelocity: Float): Long
}

/** The float animation of each component. */
fun interface ComponentAnimations {
    fun get(index: Int): FloatSpec
}

/** The same [spec] for every component. */
class SpecHolder(private val kind: Int) : ComponentAnimations {
    @JvmField
    var spec: Any? = null

    override fun get(index: Int): FloatSpec = spec as FloatSpec
}

/** A fling slowing at a constant [deceleration] (units/s²). */
class FlingEstimator(private val deceleration: Float) {
    class Estimate(@JvmField val initialVelocity: Float, @JvmField val distance: Float, @JvmField val durationMillis: Long)

    fun estimate(velocity: Float): Estimate =
        Estimate(velocity, velocity * velocity / (2 * deceleration), (1000 * abs(velocity) / deceleration).toLong())
}

/** Position 1-(1-t)² of a fling at fraction t of its time; velocityCoefficient is its slope. */
object FlingSpline {
    class Point(@JvmField val distanceCoefficient: Float, @JvmField val velocityCoefficient: Float)

    fun evaluate(fraction: Float): Point {
        val t = fraction.coerceIn(0f, 1f)
        return Point(1 - (1 - t) * (1 - t), 2 * (1 - t))
    }
}
