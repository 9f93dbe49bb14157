// Stands in for the id predicate Compose's semantics queries take.
package unnamed;

public interface IdFilter {
    boolean accepts(int id);
}
