// Stand-in for kotlinx.serialization's element serializer as BooleanArrayType reads it: a serializer naming its type.
package unnamed;

import kotlinx.serialization.KSerializer;

public interface TypeProvider extends KSerializer<Object> {
    default TypeName getTypeName() {
        return new TypeName(getDescriptor());
    }
}
