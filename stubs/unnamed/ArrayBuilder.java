// Stand-in for kotlinx.serialization's PrimitiveArrayBuilder as BooleanArrayType uses it; the same builder as ArrayBuilderBase.
package unnamed;

public abstract class ArrayBuilder extends ArrayBuilderBase {
    public final int size() {
        return getSize();
    }

    public final Object build() {
        return toByteArray();
    }

    /** Reads the element at index from the reader and appends it. */
    public abstract void read(ValueReader reader, TypeName type, int index);
}
