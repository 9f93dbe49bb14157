package unnamed;

import java.util.Arrays;

public final class GrowableByteBuffer extends ArrayBuilderBase {
    public byte[] data;
    public int size;

    @Override
    public final void ensureCapacity(int cap) {
        byte[] arr = this.data;
        // Grows to double the length, or to cap if that is larger: length 8 with cap 10 gives 16,
        // while cap 20 gives 20. A doubling that overflows falls back to cap.
        if (arr.length < cap) {
            int ms = arr.length * 2;
            if (cap >= ms) ms = cap;
            this.data = Arrays.copyOf(arr, ms);
        }
    }

    @Override
    public final byte[] toByteArray() {
        // Copies only the first size bytes.
        return Arrays.copyOf(this.data, this.size);
    }

    @Override
    public final int getSize() {
        return this.size;
    }
}
