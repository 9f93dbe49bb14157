// Stand-in for kotlinx.serialization's BooleanArrayBuilder under the name BooleanArrayType fills.
package unnamed;

import java.util.Arrays;

public final class BooleanBuilder extends ArrayBuilder {
    public boolean[] values;
    public int count;

    @Override
    public void ensureCapacity(int capacity) {
        if (values.length < capacity) values = Arrays.copyOf(values, Math.max(capacity, values.length * 2));
    }

    @Override
    public Object toByteArray() {
        return Arrays.copyOf(values, count);
    }

    @Override
    public int getSize() {
        return count;
    }

    @Override
    public void read(ValueReader reader, TypeName type, int index) {
        ensureCapacity(count + 1);
        values[count++] = reader.readBoolean(type, index);
    }
}
