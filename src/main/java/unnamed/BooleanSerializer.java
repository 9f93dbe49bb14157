/*
 * Reads and writes a Boolean through kotlinx.serialization and describes it as the primitive
 * kotlin.Boolean; INSTANCE and descriptor are shared static objects.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class BooleanSerializer implements Serializer {
    public static final BooleanSerializer INSTANCE = new BooleanSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Boolean", PrimitiveKinds.BOOLEAN);

    @Override
    public Object deserialize(Decoder decoder) {
        // The decoded primitive is boxed to fit the Object return type.
        return decoder.decodeBoolean();
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // A value of any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        encoder.encodeBoolean(((Boolean) value).booleanValue());
    }
}
