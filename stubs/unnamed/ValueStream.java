// Stand-in for kotlinx.coroutines' Flow under the first commit's name.
package unnamed;

public interface ValueStream {
    /**
     * suspend fun collect(sink): each value goes to sink; the result or the suspension marker (the continuation
     * is typed Object so that Kotlin callers pass it explicitly).
     */
    Object collect(kotlinx.coroutines.flow.FlowCollector<Object> sink, Object continuation);
}
