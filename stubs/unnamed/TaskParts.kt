// Stand-ins for the library internals MultiTaskLambda's ids run (Kotlin's intrinsics and collections, coroutine
// scopes and jobs, a frame clock, flows of interaction events, animated transitions, a text field's cut,
// WorkManager's component switch) under the first commit's names, handing the work to the real libraries.
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.pm.PackageManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

object Checks {
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second
}

object CollectionSizes {
    @JvmStatic
    fun sizeOrDefault(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default
}

/** A value a collector keeps between events. */
class ValueBox {
    @JvmField
    var value: Any? = null
}

/** Where a flow of interaction events comes from. */
class EventSource(@JvmField val flow: Flow<Any?>)

class StreamOwner(@JvmField val events: EventSource)

/** Kind 2 keeps the last three events seen, newest in firstBox. */
class EventCollector(@JvmField val kind: Int) : FlowCollector<Any?> {
    @JvmField var firstBox: ValueBox? = null
    @JvmField var secondBox: ValueBox? = null
    @JvmField var thirdBox: ValueBox? = null
    @JvmField var owner: StreamOwner? = null

    override suspend fun emit(value: Any?) {
        thirdBox!!.value = secondBox!!.value
        secondBox!!.value = firstBox!!.value
        firstBox!!.value = value
    }
}

object EventStream {
    @JvmStatic
    fun collectWith(flow: Flow<Any?>, collector: EventCollector, continuation: Continuation): Any? =
        callSuspend(continuation) { flow.collect(collector) }
}

object StreamSinks {
    /** Takes every value and keeps none. */
    @JvmField
    val DEFAULT = FlowCollector<Any?> {}
}

/** Work that finishes later; await suspends until it has. */
interface PendingAction {
    fun await(continuation: Continuation): Any?
}

object Suspensions {
    @JvmStatic
    fun awaitAction(action: PendingAction, timeout: Any?, continuation: Continuation): Any? = action.await(continuation)
}

/** Suspend functions of one role each, called with their continuation: the result or the suspension marker. */
fun interface BackgroundTask { fun run(continuation: Continuation): Any? }
fun interface RefreshTask { fun run(continuation: Continuation): Any? }
fun interface LoadTask { fun load(continuation: Continuation): Any? }
fun interface UpdateTask { fun update(continuation: Continuation): Any? }

/** A suspend block run in a child scope. */
interface ScopedBlock {
    suspend fun run(scope: CoroutineScope): Any?
}

object Scopes {
    /** coroutineScope { block }: returns when the block and all it launched are done. */
    @JvmStatic
    fun runInScope(block: ScopedBlock, continuation: Continuation): Any? =
        callSuspend(continuation) { coroutineScope { block.run(this) } }
}

class ChannelOwner(@JvmField val channel: ReceiveChannel<Any?>)

/** Kind 17 takes every element of the channel until it is closed and returns how many there were. */
class ChannelLambda(private val channel: ReceiveChannel<Any?>, completion: Continuation?, private val kind: Int) : ScopedBlock {
    override suspend fun run(scope: CoroutineScope): Any? {
        var count = 0
        for (element in channel) count++
        return count
    }
}

object Jobs {
    @JvmStatic
    fun isActive(context: CoroutineContext): Boolean = context[Job]?.isActive ?: true
}

/** Kind 29 is a frame callback that keeps nothing of the frame time. */
class FrameLambda(private val kind: Int) : FlowCollector2 {
    override fun invoke(value: Any?): Any? = kotlin.Unit
}

/** A clock that gives a frame every 16 ms. */
class FrameWaiter {
    fun awaitFrame(callback: FlowCollector2, continuation: Continuation): Any? = callSuspend(continuation) {
        delay(16)
        callback.invoke(System.nanoTime())
    }
}

object FrameClocks {
    private val clock = FrameWaiter()

    @JvmStatic
    fun from(context: CoroutineContext): FrameWaiter = clock
}

/** What runs a transition: animate suspends until it is over. */
fun interface TransitionHost {
    suspend fun animate()
}

/**
 * Kind 0 runs a host's transition in a scope; kind 3 builds a modifier from the captured layout, animation state,
 * progress, visibility and shape (ScreenLambda.invokeD), which the plain views draw as the modifier given.
 */
class TransitionLambda : ScopedBlock, FormatLambda {
    @JvmField val kind: Int
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null
    @JvmField var fifth: Any? = null

    constructor(kind: Byte) {
        this.kind = kind.toInt()
    }

    constructor(host: TransitionHost, completion: Continuation?, kind: Int) {
        this.kind = kind
        first = host
    }

    override suspend fun run(scope: CoroutineScope): Any? {
        (first as TransitionHost).animate()
        return kotlin.Unit
    }

    override fun invoke(value: Any?): Any? = value
}

/** An entry a result holds until it is taken. */
class PendingEntry(@JvmField val value: Any?)

/** Rich text reduced to its characters. */
class StyledText(@JvmField val plain: String)

class StyledTextBuilder(start: StyledText) {
    private val text = StringBuilder(start.plain)

    fun append(more: StyledText) {
        text.append(more.plain)
    }

    fun build() = StyledText(text.toString())
}

/** A text field's value: its text and its selection packed as RangeCodec packs it. */
class FieldValue(@JvmField val content: StyledText, @JvmField val selection: Long)

object RangeCodec {
    @JvmStatic
    fun pack(start: Int, end: Int): Long = (start.toLong() shl 32) or (end.toLong() and 0xffffffffL)
}

object TextRanges {
    @JvmStatic
    fun start(range: Long): Int = minOf((range shr 32).toInt(), range.toInt())

    @JvmStatic
    fun end(range: Long): Int = maxOf((range shr 32).toInt(), range.toInt())

    @JvmStatic
    fun isCollapsed(range: Long): Boolean = (range shr 32).toInt() == range.toInt()
}

object SelectionText {
    @JvmStatic
    fun selected(value: FieldValue) = StyledText(value.content.plain.substring(TextRanges.start(value.selection), TextRanges.end(value.selection)))

    /** Up to [max] characters before the selection. */
    @JvmStatic
    fun before(value: FieldValue, max: Int): StyledText {
        val start = TextRanges.start(value.selection)
        return StyledText(value.content.plain.substring(maxOf(0, start - max), start))
    }

    /** Up to [max] characters after the selection. */
    @JvmStatic
    fun after(value: FieldValue, max: Int): StyledText {
        val end = TextRanges.end(value.selection)
        return StyledText(value.content.plain.substring(end, minOf(value.content.plain.length, end + max)))
    }
}

/** A visual transformation that hides the text, such as a password's; its text is not cut. */
class ProtectedTransformation

enum class HandleState { None, Selection, Cursor }

class EditState {
    @JvmField
    var modified = false
}

class ClipEntry(@JvmField val clipData: ClipData)

object ClipEntries {
    @JvmStatic
    fun from(text: StyledText) = ClipEntry(ClipData.newPlainText("text", text.plain))
}

fun interface ClipboardHost {
    fun clipboardManager(): ClipboardManager
}

class PlatformClipboard(@JvmField val host: ClipboardHost)

object UpdateFlags {
    @JvmField
    val all = PackageManager.DONT_KILL_APP
}

object WorkerHelper {
    /** Turns a component of the app on or off. */
    @JvmStatic
    fun update(packageManager: PackageManager, component: ComponentName, enabled: Boolean, flags: Int) {
        packageManager.setComponentEnabledSetting(
            component,
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            flags,
        )
    }
}
