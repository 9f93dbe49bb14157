package unnamed;

public final class DelegatingState implements ReadableState, ValueSource {
    public ValueCollector state;

    @Override
    public final boolean isReady() {
        // Readiness and value both read from the wrapped collector.
        return this.state.active;
    }

    @Override
    public final Object getValue() {
        return this.state.state.getValue();
    }
}
