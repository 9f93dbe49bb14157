// Stand-in for Compose's Modifier.Node (a node of a modifier chain) under the first commit's name.
package unnamed;

public abstract class NodeChainLink {
}
