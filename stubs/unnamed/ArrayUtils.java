// Stand-in for kotlin.collections' array helpers (ArraysKt, copyInto), which the first commit uses under this name.
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    public static byte[] copyOfRange(byte[] array, int from, int to) {
        return Arrays.copyOfRange(array, from, to);
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    public static List asList(Object[] array) {
        return Arrays.asList(array);
    }

    public static int[] copyInto(int[] source, int[] destination, int destinationOffset, int start, int end) {
        System.arraycopy(source, start, destination, destinationOffset, end - start);
        return destination;
    }
}
