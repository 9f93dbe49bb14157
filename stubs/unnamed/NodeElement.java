// Stands in for Compose UI's ModifierNodeElement: makes its node once and reconfigures it afterwards.
package unnamed;

public abstract class NodeElement implements Node {
    public abstract NodeChainLink create();

    public abstract void update(NodeChainLink link);
}
