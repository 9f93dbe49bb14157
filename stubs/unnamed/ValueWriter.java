// Stand-in for kotlinx.serialization's Encoder and CompositeEncoder as BooleanArrayType writes through them.
package unnamed;

import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

public final class ValueWriter {
    private final Encoder encoder;
    private final CompositeEncoder elements;

    public ValueWriter(Encoder encoder, CompositeEncoder elements) {
        this.encoder = encoder;
        this.elements = elements;
    }

    public ValueWriter begin(TypeName type) {
        return new ValueWriter(encoder, encoder.beginStructure(type));
    }

    public void writeElement(TypeName type, int index, boolean value) {
        elements.encodeBooleanElement(type, index, value);
    }

    public void end(TypeName type) {
        elements.endStructure(type);
    }
}
