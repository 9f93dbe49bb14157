// Stands in for Compose's SemanticsConfiguration; only its identity is used.
package unnamed;

public final class NodeConfig {
}
