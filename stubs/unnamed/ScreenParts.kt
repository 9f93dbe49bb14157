// Stand-ins for the Compose and Kotlin parts ScreenLambda's library roles use (a text field's label, a visual
// effect's modifier, launched effects, durations, list joining, logging) under the first commit's names.
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Receivers of a card's and a modifier's content. */
interface CardScope
interface ModifierScope

/** The modifier that adds nothing. */
object EmptyModifier : ModifierScope

fun interface Visibility {
    fun isOpen(): Boolean
}

interface ClipShape

class FixedSize(@JvmField val size: Long) : ClipShape

class Key

class Layout(@JvmField val duration: Long, @JvmField val key: Key)

class ProgressHolder

class AnimatedFloat(@JvmField var value: Float)

class EffectState {
    @JvmField var darkMode = false
    @JvmField var reference: AtomicReference<Any?>? = null
    @JvmField var animatedValue: AnimatedFloat? = null
}

/** A duration in nanoseconds, as kotlin.time's Duration. */
class Ticks(@JvmField val nanos: Long) {
    override fun equals(other: Any?) = other is Ticks && other.nanos == nanos
    override fun hashCode() = nanos.hashCode()

    companion object {
        @JvmStatic
        fun fromMillis(millis: Long) = Ticks(millis * 1_000_000)

        @JvmStatic
        fun isPositive(duration: Long) = duration > 0
    }
}

class LabelState

/** A text field's label slot: shows the label's text. */
class LabelField {
    fun show(label: String, focused: Boolean, scope: CardScope?, provider: ((Any?, Any?, Any?) -> Any?)?, content: ComposableFunction?, composer: Composer, changed: Int) {
        Widgets.textLabel(label, (composer.consume(ThemeLocals.typography) as TypographySet).smallStyle, null, 0L, 0, null, composer, 0, 60)
    }
}

object Log {
    @JvmStatic
    fun warn(message: String) {
        android.util.Log.w("Compose", message)
    }
}

object ListPartitioner {
    /** Kotlin's joinToString; a null separator, prefix or postfix takes its default. */
    @JvmStatic
    fun joinToString(items: Iterable<*>, separator: String?, prefix: String?, postfix: String?, transform: FormatLambda?, defaults: Int): String =
        items.joinToString(separator ?: ", ", prefix ?: "", postfix ?: "") { (transform?.invoke(it) ?: it).toString() }
}

object LaunchedEffects {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Launches [block] (a suspend lambda of the scope) again each time one of the keys changes, cancelling the last. */
    @JvmStatic
    fun launchedEffect(first: Any?, second: Any?, block: (Any?, Any?) -> Any?, composer: Composer) {
        val changed = composer.changed(first) or composer.changed(second)
        val running = composer.rememberedValue()
        if (changed || running === SlotMarkers.EMPTY) {
            (running as? Job)?.cancel()
            composer.updateRememberedValue(scope.launch { suspendCoroutineUninterceptedOrReturn<Any?> { block.invoke(this, it) } })
        }
    }
}
