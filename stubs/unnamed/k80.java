// Stand-in for kotlinx.serialization's GeneratedSerializer under the short name CallEntrySerializer implements.
package unnamed;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;

public interface k80 extends tj0, GeneratedSerializer<Object> {
    Object deserialize(as decoder);

    void serialize(rl1 encoder, Object value);

    @Override
    hh1 getDescriptor();

    @Override
    tj0[] childSerializers();

    @Override
    default Object deserialize(Decoder decoder) {
        return deserialize(new as(decoder));
    }

    @Override
    default void serialize(Encoder encoder, Object value) {
        serialize(new rl1(encoder, null), value);
    }
}
