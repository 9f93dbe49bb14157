// Stands in for Kotlin's setOf(vararg) under a short name.
package unnamed;

import java.util.Set;

public final class jb {
    public static Set A0(Object[] elements) {
        return kotlin.collections.ArraysKt.toSet(elements);
    }
}
