// Stands in for Compose's snapshot observation: records which states a block reads and tells listeners when a state is written.
package unnamed;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class SnapshotObserver {
    private static final ThreadLocal<Set<MutableValue>> reading = new ThreadLocal<>();
    private static final List<Consumer<MutableValue>> listeners = new CopyOnWriteArrayList<>();

    static void read(MutableValue state) {
        Set<MutableValue> reads = reading.get();
        if (reads != null) reads.add(state);
    }

    static void written(MutableValue state) {
        for (Consumer<MutableValue> listener : listeners) listener.accept(state);
    }

    /** Runs body and returns the states it read; an enclosing observation sees them too. */
    public static Set<MutableValue> observeReads(Runnable body) {
        Set<MutableValue> outer = reading.get();
        Set<MutableValue> reads = new HashSet<>();
        reading.set(reads);
        try {
            body.run();
        } finally {
            reading.set(outer);
            if (outer != null) outer.addAll(reads);
        }
        return reads;
    }

    public static void addWriteListener(Consumer<MutableValue> listener) {
        listeners.add(listener);
    }

    public static void removeWriteListener(Consumer<MutableValue> listener) {
        listeners.remove(listener);
    }
}
