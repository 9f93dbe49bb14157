// Stand-in for kotlin.collections' collection helpers, which the first commit uses under this name.
package unnamed;

import java.util.Collection;

public final class CollectionUtils {
    /** The size of a collection, or the default for another iterable. */
    public static int sizeOrDefault(Iterable items, int defaultSize) {
        return items instanceof Collection ? ((Collection) items).size() : defaultSize;
    }

    public static <T> boolean addAll(Collection<? super T> target, Iterable<? extends T> elements) {
        boolean changed = false;
        for (T element : elements) changed |= target.add(element);
        return changed;
    }
}
