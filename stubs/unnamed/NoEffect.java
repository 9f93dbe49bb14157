// Stand-in for Kotlin's empty map object under a renamed name.
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

public final class NoEffect extends AbstractMap<Object, Object> {
    public static final NoEffect INSTANCE = new NoEffect();

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }
}
