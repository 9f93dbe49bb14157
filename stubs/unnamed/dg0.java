// Stand-in for kotlinx.serialization's IntSerializer under the short name CallEntrySerializer uses.
package unnamed;

import kotlinx.serialization.internal.IntSerializer;

public final class dg0 {
    public static final tj0 a = tj0.of(IntSerializer.INSTANCE);
}
