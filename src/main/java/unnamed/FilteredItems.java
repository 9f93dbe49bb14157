package unnamed;

import java.util.List;

public final class FilteredItems {
    public final IntCollection filtered;

    public final NodeConfig root;

    public FilteredItems(SemanticsEntry entry, IdFilter filter) {
        this.root = entry.config;
        List children = SemanticsEntry.collectChildren(4, entry);
        // Sized for all children, which is an upper bound on the accepted ids.
        this.filtered = new IntCollection(children.size());
        int size = children.size();
        for (int i = 0; i < size; i++) {
            SemanticsEntry child = (SemanticsEntry) children.get(i);
            // Keeps accepted child ids in child order; root holds the entry's own config.
            if (filter.accepts(child.id)) {
                this.filtered.add(child.id);
            }
        }
    }
}
