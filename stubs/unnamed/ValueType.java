// Stand-in for kotlinx.serialization's collection serializer base (AbstractCollectionSerializer) that BooleanArrayType extends.
package unnamed;

import java.lang.reflect.Array;
import java.util.Iterator;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public abstract class ValueType implements TypeProvider {
    public ValueType(TypeProvider elementType) {
    }

    public abstract void write(ValueWriter writer, Object value);

    public abstract Object newEmpty();

    public abstract int size(Object builder);

    public abstract Iterator iterator(Object value);

    public abstract Object toValue(Object builder);

    public abstract void put(int index, Object builder, Object element);

    public abstract Object readValue(ValueReader reader);

    @Override
    public abstract TypeName getTypeName();

    public int sizeOf(Object value) {
        return Array.getLength(value);
    }

    /** Reads the elements into a fresh builder, each through the builder's own element read. */
    public final Object readArray(ValueReader reader) {
        ArrayBuilder builder = (ArrayBuilder) newEmpty();
        TypeName type = getTypeName();
        ValueReader elements = reader.begin(type);
        // The loop always reads by decodeElementIndex until it returns -1, while the kotlinx
        // collection serializer first checks decodeSequentially and then reads the decoded
        // collection size in order; this stub never takes that sequential path.
        for (int index = elements.nextIndex(type); index != -1; index = elements.nextIndex(type)) {
            builder.read(elements, type, index);
        }
        elements.end(type);
        return toValue(builder);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return getTypeName();
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        write(new ValueWriter(encoder, null), value);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        return readValue(new ValueReader(decoder, null));
    }
}
