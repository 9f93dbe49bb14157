// Stand-in for kotlinx.serialization's Decoder and CompositeDecoder as BooleanArrayType reads through them.
package unnamed;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;

public final class ValueReader {
    private final Decoder decoder;
    private final CompositeDecoder elements;

    public ValueReader(Decoder decoder, CompositeDecoder elements) {
        this.decoder = decoder;
        this.elements = elements;
    }

    public ValueReader begin(TypeName type) {
        return new ValueReader(decoder, decoder.beginStructure(type));
    }

    /** The next element's index, or -1 when the elements are done. */
    public int nextIndex(TypeName type) {
        return elements.decodeElementIndex(type);
    }

    public boolean readBoolean(TypeName type, int index) {
        return elements.decodeBooleanElement(type, index);
    }

    public void end(TypeName type) {
        elements.endStructure(type);
    }
}
