// Stand-ins for the Compose slot types and small state callbacks ComposeLambda's box uses, under the first
// commit's names.
package unnamed

/** Stands in for a composable lambda taking the composer and the changed flags. */
interface ComposableBlock : (Any?, Any?) -> Any?

/** Stands in for a composable trailing slot: shown with the callback that dismisses it. */
fun interface TrailingSlot {
    fun render(onDismiss: () -> Any?, composer: Composer, changed: Int)
}

/** Kind 3: writes the value it is called with into state. */
class StateUpdateLambda(private val kind: Byte) : FlowCollector2 {
    @JvmField var state: ValueSource? = null

    override fun invoke(value: Any?): Any? {
        (state as SnapshotState).value = value
        return Unit
    }
}

/** Kind 1: resets state to false. */
class StateResetLambda(private val kind: Byte) : () -> Any? {
    @JvmField var state: ValueSource? = null

    override fun invoke(): Any? {
        (state as SnapshotState).value = false
        return Unit
    }
}

/** Stands in for a modifier that reports to callback: ComposeHost calls it with true when the node is tapped. */
class CallbackModifier(@JvmField val base: UiModifier?, @JvmField val callback: FlowCollector2) : UiModifier

object ModifierUtils {
    /** Stands in for Compose's materializeModifier; the stand-in has no composed modifiers to expand. */
    @JvmStatic
    fun materialize(composer: Composer, modifier: UiModifier?): UiModifier? = modifier
}
