// Stand-in for the effect values a combined flow of effects carries, under the first commit's names.
package unnamed

/** An effect; [Effects.NONE] is the absence of one. */
open class Effect

object Effects {
    @JvmField
    val NONE = Effect()
}
