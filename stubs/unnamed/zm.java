// Stand-in for kotlinx.serialization's CompositeDecoder under the short name CallEntrySerializer reads elements from.
package unnamed;

import kotlinx.serialization.encoding.CompositeDecoder;

public final class zm {
    private final CompositeDecoder decoder;

    public zm(CompositeDecoder decoder) {
        this.decoder = decoder;
    }

    /** decodeElementIndex: -1 when done */
    public int i(hh1 descriptor) {
        return decoder.decodeElementIndex(descriptor);
    }

    public String n(hh1 descriptor, int index) {
        return decoder.decodeStringElement(descriptor, index);
    }

    public long A(hh1 descriptor, int index) {
        return decoder.decodeLongElement(descriptor, index);
    }

    public int w(hh1 descriptor, int index) {
        return decoder.decodeIntElement(descriptor, index);
    }

    /** decodeNullableSerializableElement */
    public Object h(hh1 descriptor, int index, tj0 serializer, Object previous) {
        return decoder.decodeNullableSerializableElement(descriptor, index, serializer, previous);
    }

    /** endStructure */
    public void q(hh1 descriptor) {
        decoder.endStructure(descriptor);
    }
}
