// Stands in for Compose's SemanticsNode: an id, its configuration and its children.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SemanticsEntry {
    public final int id;
    public final NodeConfig config;
    public final List<SemanticsEntry> children = new ArrayList<>();

    public SemanticsEntry(int id, NodeConfig config) {
        this.id = id;
        this.config = config;
    }

    /** The children of entry; mask carries which default arguments the caller left out. */
    public static List collectChildren(int mask, SemanticsEntry entry) {
        return entry.children;
    }
}
