// Stand-ins for Compose's pointer-input gesture detection (the each-gesture loop, press, tap, double-tap, long-press
// and drag detection, and the observers a text field hands it) under the names SuspendFlow uses.
package unnamed

import android.view.ViewConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.withTimeoutOrNull

/** The state the gesture tasks drive: whether the pointer is down, and each gesture recognized, in order. */
class Transport {
    @JvmField @Volatile var pressed = false
    @JvmField val gestures = Channel<String>(Channel.UNLIMITED)

    fun record(gesture: String, position: Long? = null) {
        gestures.trySend(if (position == null) gesture else "$gesture ${LongResult.x(position).toInt()},${LongResult.y(position).toInt()}")
    }
}

/** Runs [gesture] over [source]'s pointer events again and again, one gesture at a time, until the events end. */
suspend fun forEachGesture(source: Source, gesture: suspend (ReceiveChannel<PointerChange>) -> Unit) = coroutineScope {
    val events = source.events.produceIn(this)
    try {
        while (true) gesture(events)
    } catch (ended: ClosedReceiveChannelException) {
    }
}

suspend fun ReceiveChannel<PointerChange>.awaitDown(): PointerChange {
    while (true) receive().let { if (it.pressed) return it }
}

suspend fun ReceiveChannel<PointerChange>.awaitUp(): PointerChange {
    while (true) receive().let { if (!it.pressed) return it }
}

/** Keeps [transport] told whether [source]'s pointer is down. */
class ConnectTask(private val source: Source, private val transport: Transport) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = source.events.collect { transport.pressed = it.pressed }
}

/** One gesture: each place the pressed pointer moves to is a drag on [transport]. */
class ScopeTask(private val transport: Transport) : suspend (ReceiveChannel<PointerChange>) -> Unit {
    override suspend fun invoke(events: ReceiveChannel<PointerChange>) {
        var last = events.awaitDown().position
        while (true) {
            val change = events.receive()
            if (!change.pressed) return
            if (change.position != last) transport.record("drag", change.position)
            last = change.position
        }
    }
}

/**
 * One gesture: a press; a long press when the pointer stays down for [session]'s time; else a tap when it is up,
 * or a double tap when a second press follows within the double-tap time.
 */
class Pipeline(
    private val session: Session,
    private val doubleTap: (PointerChange) -> Unit,
    private val press: (PointerChange) -> Unit,
    private val longPress: (PointerChange) -> Unit,
    private val tap: (PointerChange) -> Unit,
) : suspend (ReceiveChannel<PointerChange>) -> Unit {
    override suspend fun invoke(events: ReceiveChannel<PointerChange>) {
        val down = events.awaitDown()
        press(down)
        val up = withTimeoutOrNull(session.invoke() as Long) { events.awaitUp() }
        if (up == null) {
            longPress(down)
            events.awaitUp()
            return
        }
        val second = withTimeoutOrNull(ViewConfiguration.getDoubleTapTimeout().toLong()) { events.awaitDown() }
            ?: return tap(up)
        press(second)
        events.awaitUp()
        doubleTap(second)
    }
}

/** Kind 0: the double-tap action. */
class ViewAction(private val kind: Byte) : () -> Unit {
    @JvmField var target: Transport? = null

    override fun invoke() = target!!.record("doubleTap")
}

/** Kind 0: a tap at a position; kind 1: a long press where a change is. */
class ViewCallback(private val kind: Byte) : (Any?) -> Unit {
    @JvmField var target: Transport? = null

    override fun invoke(arg: Any?) =
        if (kind.toInt() == 0) target!!.record("tap", arg as Long) else target!!.record("longPress", (arg as PointerChange).position)
}

/** Kind 13: a press where a change is. */
class ViewHandler(private val kind: Byte) : (PointerChange) -> Unit {
    @JvmField var target: Transport? = null

    override fun invoke(change: PointerChange) = target!!.record("press", change.position)
}

/** Kind 4: hands a change on to a no-argument action. */
class ActionAdapter(private val kind: Byte) : (PointerChange) -> Unit {
    @JvmField var target: (() -> Unit)? = null

    override fun invoke(change: PointerChange) = target!!()
}

/** Kind 16: hands a change's position on to a callback. */
class CallbackAdapter(private val kind: Byte) : (PointerChange) -> Unit {
    @JvmField var target: ((Any?) -> Unit)? = null

    override fun invoke(change: PointerChange) = target!!(change.position)
}
