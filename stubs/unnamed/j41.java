// Stand-in for kotlinx.serialization's PluginGeneratedSerialDescriptor under the short name CallEntrySerializer builds.
package unnamed;

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class j41 extends PluginGeneratedSerialDescriptor implements hh1 {
    public j41(String serialName, k80 serializer, int elementsCount) {
        super(serialName, serializer, elementsCount);
    }

    /** Adds the next element. */
    public void l(String name, boolean optional) {
        addElement(name, optional);
    }
}
