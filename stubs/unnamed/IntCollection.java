// Stands in for Compose's MutableIntList.
package unnamed;

import java.util.Arrays;

public final class IntCollection {
    public int[] content;
    public int size;

    public IntCollection(int capacity) {
        content = new int[capacity];
    }

    public void add(int value) {
        if (size == content.length) content = Arrays.copyOf(content, Math.max(4, size * 2));
        content[size++] = value;
    }
}
