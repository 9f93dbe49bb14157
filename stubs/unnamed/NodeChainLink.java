// Stand-in for Compose's Modifier.Node (a node of a modifier chain) under the first commit's name.
package unnamed;

public abstract class NodeChainLink {
    public NodeChainLink parent;
    public int kindMask;
    public int aggregateChildMask;
    public boolean attached;
    /** Where the layout the node is placed in sits, once placed. */
    public NodeCoordinates coordinates;
    /** The layout node whose chain holds this link. */
    public LayoutNode layoutNode;
}
