/*
 * Describes the boolean[] value type and names it after its element type with "Array" appended, so
 * an element named Boolean gives BooleanArray. Values are written element by element as primitives
 * and built through a BooleanBuilder. The iterator and put paths, which would box each value,
 * always throw, so callers must use writeValues and the builder's own append.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.util.Iterator;
import java.util.Objects;

public abstract class BooleanArrayType extends ValueType {
    public final ArrayTypeName arrayType;

    public BooleanArrayType(TypeProvider typeProvider) {
        super(typeProvider);
        typeProvider.getClass();
        TypeName elementType;
        // requireNonNull makes a null type name from the provider fail here, at construction.
        ArrayTypeName provider = new ArrayTypeName(Objects.requireNonNull(elementType = typeProvider.getTypeName()));
        provider.simpleName = elementType.getName() + "Array";
        // The fence orders the simpleName write before arrayType is published through the final
        // field.
        VarHandle.storeStoreFence();
        arrayType = provider;
    }

    @Override
    public final void write(ValueWriter writer, Object value) {
        // sizeOf decides how many elements are written and writeValues relies on it, so a size
        // larger than the array throws ArrayIndexOutOfBoundsException.
        int size = this.sizeOf(value);
        ArrayTypeName type = this.arrayType;
        type.getClass();
        ValueWriter elementWriter = writer.begin(type);
        this.writeValues(elementWriter, value, size);
        elementWriter.end(type);
    }

    @Override
    public final Object newEmpty() {
        return this.newBuilder();
    }

    @Override
    public final int size(Object builder) {
        ArrayBuilder arrayBuilder = (ArrayBuilder)builder;
        arrayBuilder.getClass();
        return arrayBuilder.size();
    }

    @Override
    public final Iterator iterator(Object value) {
        throw new IllegalStateException("This method lead to boxing and must not be used, use writeContents instead");
    }

    @Override
    public final Object toValue(Object builder) {
        ArrayBuilder arrayBuilder = (ArrayBuilder)builder;
        arrayBuilder.getClass();
        return arrayBuilder.build();
    }

    @Override
    public final void put(int index, Object builder, Object element) {
        ((ArrayBuilder)builder).getClass();
        throw new IllegalStateException("This method lead to boxing and must not be used, use Builder.append instead");
    }

    @Override
    public final Object readValue(ValueReader reader) {
        return this.readArray(reader);
    }

    public ArrayBuilder newBuilder() {
        // Starts with room for 10 values and a count of 0; any growth beyond that is left to
        // BooleanBuilder.
        boolean[] array = new boolean[10];
        BooleanBuilder builder = new BooleanBuilder();
        builder.values = array;
        builder.count = 0;
        return builder;
    }

    @Override
    public final TypeName getTypeName() {
        return this.arrayType;
    }

    public void writeValues(ValueWriter writer, Object value, int size) {
        boolean[] values = (boolean[]) value;
        writer.getClass();
        values.getClass();

        for(int index = 0; index < size; ++index) {
            boolean element = values[index];
            writer.writeElement(this.arrayType, index, element);
        }
    }
}
