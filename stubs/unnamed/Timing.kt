// Stand-in for a connection timer and Compose's Animatable (animateTo with a spec) under the first commit's names.
package unnamed

import kotlinx.coroutines.delay

/** Owns the [timer] a connect loop waits on between attempts. */
class TimerOwner {
    @JvmField
    val timer = Timer()

    class Timer {
        /** Suspends the caller of [continuation] for [millis]. */
        fun await(millis: Long, continuation: Continuation): Any? = callSuspend(continuation) { delay(millis) }
    }
}

/** A value packed into a long, as Compose packs offsets and sizes. */
data class PackedValue(val bits: Long) {
    companion object {
        @JvmStatic
        fun of(bits: Long) = PackedValue(bits)
    }
}

class AnimationSpec(@JvmField val durationMillis: Long)

object AnimationSpecs {
    @JvmField
    val DEFAULT = AnimationSpec(300)
}

/** Holds an animated [value]; an animation reaches its target when the spec's duration has run. */
class AnimatedHolder(@JvmField var value: PackedValue? = null) {
    companion object {
        @JvmStatic
        fun animateTo(holder: AnimatedHolder, target: PackedValue, spec: AnimationSpec, continuation: Continuation): Any? =
            callSuspend(continuation) {
                delay(spec.durationMillis)
                holder.value = target
            }
    }
}
