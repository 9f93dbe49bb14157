// Stands in for Compose's derivedStateOf.
package unnamed;

import kotlin.jvm.functions.Function0;

public final class DerivedStateKt {
    public static DerivedValue derivedStateOf(Function0 block) {
        return new DerivedValue(block);
    }
}
