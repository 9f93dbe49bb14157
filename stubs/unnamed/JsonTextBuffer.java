// Stand-in for kotlinx.serialization's JSON string writer (JsonToStringWriter) under the name JsonValueWriter writes into.
package unnamed;

import java.util.Arrays;

public final class JsonTextBuffer {
    public Object array = new char[128];
    public int size;

    /** Makes room for additional chars after oldSize. */
    public void ensureCapacity(int oldSize, int additional) {
        char[] chars = (char[]) array;
        if (chars.length <= oldSize + additional) array = Arrays.copyOf(chars, Math.max(oldSize + additional, oldSize * 2));
    }

    public void write(String text) {
        ensureCapacity(size, text.length());
        text.getChars(0, text.length(), (char[]) array, size);
        size += text.length();
    }

    @Override
    public String toString() {
        return new String((char[]) array, 0, size);
    }
}
