// Stands in for Compose's persistent composition-local map: the values provided for each local.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class LocalMap {
    private final Map<LocalKey, Object> values = new HashMap<>();

    public Object get(LocalKey key) {
        return values.containsKey(key) ? values.get(key) : key.defaultValue;
    }

    /** A copy of this map with key bound to value. */
    public LocalMap plus(LocalKey key, Object value) {
        LocalMap map = new LocalMap();
        map.values.putAll(values);
        map.values.put(key, value);
        return map;
    }
}
