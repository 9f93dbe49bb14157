/*
 * Iterates an arithmetic series of ints from nextValue, adding step each time until it reaches
 * last, and boxes each value when called through next. The creator sets all four fields, with
 * hasMore false for an empty range.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntProgressionIterator implements Iterator, KMappedMarker {
    /**
     * Must be reachable from the first value in whole steps, because only exact equality ends the
     * series.
     */
    public int last;
    public boolean hasMore;
    public int step;
    public int nextValue;

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    /**
     * last is returned once, after which hasMore turns false. Further calls throw
     * NoSuchElementException.
     */
    public final int nextInt() {
        int value = this.nextValue;
        if (value == this.last) {
            if (this.hasMore) {
                this.hasMore = false;
                return value;
            }
            throw new java.util.NoSuchElementException();
        }
        // Example: nextValue 1, step 3 and last 7 yield 1, 4 and 7, and then the series stops.
        this.nextValue = this.step + value;
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
