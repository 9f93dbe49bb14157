// Stand-in for Kotlin's Map.toMap() under a renamed name; NoEffect.INSTANCE is the empty map.
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    public static Map<Object, Object> toMap(Object map) {
        if (map instanceof Map && !((Map<?, ?>) map).isEmpty()) return new LinkedHashMap<>((Map<?, ?>) map);
        return Collections.emptyMap();
    }
}
