// Stands in for Compose's graphics-layer modifier node.
package unnamed;

public final class LayerModifierNode extends NodeChainLink {
    public LayerHandle layer;
    public boolean enabled;
}
