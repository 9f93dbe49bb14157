package unnamed;

/** Built without a kind, a box for one value. */
public final class Holder {
    public Object value;
}
