// Stand-ins for the Compose parts a FlowSource works with, under the first commit's names: while a collector
// collects, the holder is published in the source's state so that Content shows it, and what the shown content
// emits into the holder's flow reaches the collector; when collecting ends the holder is withdrawn.
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

/** Stands in for Kotlin's Function0 as composable content and click actions take it. */
interface ComposableFunction : () -> Any?

/** Stands in for a continuation under a renamed name. */
interface CollectFrame : kotlin.coroutines.Continuation<Any?>

/** Stands in for a flow collector: receives each value the shown content emits. */
fun interface Collector {
    fun emit(value: Any?)
}

/** Stands in for Flow's collect as FlowSource implements it. */
interface FlowProducer {
    fun collect(collector: Collector, frame: CollectFrame): Any?
}

/** Stands in for the slot that shows a collector's holder (content is what the caller gave Content) and the pointer input it takes. */
fun interface Source {
    fun render(holder: CollectorHolder, collector: Collector, content: ComposableFunction?, composer: Composer, changed: Int)

    /** Its pointer's events, for the gesture tasks that watch it (SuspendFlow); a source without a pointer sends none. */
    val events: kotlinx.coroutines.flow.Flow<PointerChange> get() = kotlinx.coroutines.flow.emptyFlow()
}

/** One collection: its collector and the flow the shown content emits into. */
class CollectorHolder {
    @JvmField var collector: Collector? = null
    @JvmField var flow: MutableSharedFlow<Any?>? = null
}

/** Kind 1: publishes the holder, hands what its flow carries to the collector, and withdraws it at the end. */
class CollectJob(private val owner: FlowSource, private val holder: CollectorHolder, completion: Continuation?, private val kind: Byte) :
    suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        check(kind.toInt() == 1) { "CollectJob kind $kind" }
        owner.state.value = holder
        try {
            holder.flow!!.collect { holder.collector!!.emit(it) }
        } finally {
            owner.state.value = null
        }
    }
}

/** Runs job in the context of scope, as a child of the caller. */
class CollectBlock(private val scope: Scope, private val job: CollectJob, completion: Continuation?) :
    suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(caller: kotlinx.coroutines.CoroutineScope) =
        withContext(scope.coroutineContext.minusKey(Job)) { job(this) }
}

/** Kinds 0 and 1: compose FlowSource.Content again for its restart scope. */
class UpdateLambda(private val kind: Byte) : (Any?, Any?) -> Any? {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null

    override fun invoke(composer: Any?, changed: Any?): Any? {
        (first as FlowSource).Content(second as ComposableFunction?, composer as Composer, NodeUpdater.changedFlags(1))
        return Unit
    }
}
