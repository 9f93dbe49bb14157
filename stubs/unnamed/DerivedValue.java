// Stands in for Compose's derived state: caches its block's result and computes it again only after a state the block read was written.
package unnamed;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class DerivedValue implements ValueSource {
    private final Function0 block;
    private Map<MutableValue, Integer> reads;
    private Object value;

    public DerivedValue(Function0 block) {
        this.block = block;
    }

    @Override
    public synchronized Object getValue() {
        if (reads != null && reads.entrySet().stream().allMatch(e -> e.getKey().version == e.getValue())) {
            // Readers of this state depend on what the block read.
            for (MutableValue state : reads.keySet()) SnapshotObserver.read(state);
            return value;
        }
        Map<MutableValue, Integer> seen = new HashMap<>();
        for (MutableValue state : SnapshotObserver.observeReads(() -> value = block.invoke())) seen.put(state, state.version);
        reads = seen;
        return value;
    }
}
