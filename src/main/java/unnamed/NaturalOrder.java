package unnamed;

import java.util.Comparator;

/**
 * The reverse order swaps the arguments rather than negating the result, which avoids overflow
 * when compareTo returns Integer.MIN_VALUE. Null arguments throw NullPointerException.
 */
public final class NaturalOrder implements Comparator {
    public static final NaturalOrder NATURAL = new NaturalOrder((byte) 0);
    public static final NaturalOrder REVERSE = new NaturalOrder((byte) 1);
    public final byte mode;

    public NaturalOrder(byte b) {
        this.mode = b;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        byte b = this.mode;
        switch (b) {
            case 0:
                Comparable comparable = (Comparable) obj;
                Comparable comparable2 = (Comparable) obj2;
                comparable.getClass();
                comparable2.getClass();
                return comparable.compareTo(comparable2);
            default:
                Comparable comparable3 = (Comparable) obj;
                Comparable comparable4 = (Comparable) obj2;
                comparable3.getClass();
                comparable4.getClass();
                return comparable4.compareTo(comparable3);
        }
    }

    @Override
    public final Comparator reversed() {
        switch (this.mode) {
            case 0:
                return REVERSE;
            default:
                return NATURAL;
        }
    }
}
