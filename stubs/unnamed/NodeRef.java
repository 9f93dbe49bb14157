// Stands in for Compose's a composition's node reference; only its identity is used.
package unnamed;

public final class NodeRef {
}
