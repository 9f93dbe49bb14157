// Stand-in for kotlinx.serialization's LongSerializer under the short name CallEntrySerializer uses.
package unnamed;

import kotlinx.serialization.internal.LongSerializer;

public final class cp0 {
    public static final tj0 a = tj0.of(LongSerializer.INSTANCE);
}
