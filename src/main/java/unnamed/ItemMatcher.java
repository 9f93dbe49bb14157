package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ItemMatcher {
    public NodeChainLink context;
    public int count;
    public SlotList left;
    public SlotList right;
    public boolean rightIsMembers;
    public Tracker state;

    /**
     * Both indices are offsets from count. Nodes match when they are equal or of the same class.
     */
    public final boolean compareAt(int i, int i2) {
        Node node = (Node) this.left.get(this.count + i);
        Node node2 = (Node) this.right.get(this.count + i2);
        if (!Intrinsics.areEqual(node, node2) && node.getClass() != node2.getClass()) {
            return false;
        }
        return true;
    }
}
