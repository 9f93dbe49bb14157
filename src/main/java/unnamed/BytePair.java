package unnamed;

public final class BytePair {
    public final byte first;
    public final byte second;

    /**
     * Only the low 8 bits are kept. For example, 300 becomes 44.
     */
    public BytePair(int i, int i2) {
        this.first = (byte) i;
        this.second = (byte) i2;
    }
}
