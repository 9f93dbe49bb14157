// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

/** A node of a singly linked history list: value and the next older node. */
public final class HistoryNode {
    public Object older;
    public Object value;

    public HistoryNode(Object older, Object value) {
        this.older = older;
        this.value = value;
    }
}
