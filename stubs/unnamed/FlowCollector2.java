// Stands in for Kotlin's Function1 under a renamed name.
package unnamed;

public interface FlowCollector2 {
    Object invoke(Object value);

    /**
     * Used as a collector: takes the value and returns what to resume with, or the suspension marker
     * (the continuation is typed Object so that Kotlin callers may pass it explicitly).
     */
    default Object emit(Object value, Object continuation) {
        return invoke(value);
    }
}
