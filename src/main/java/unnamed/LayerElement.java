package unnamed;

final class LayerElement extends NodeElement {
    public LayerHandle layer;
    public boolean enabled;


    @Override
    public final NodeChainLink create() {
        LayerHandle layerHandle = this.layer;
        boolean enabled = this.enabled;
        LayerModifierNode node = new LayerModifierNode();
        node.layer = layerHandle;
        node.enabled = enabled;
        return node;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;

        LayerElement instance = obj instanceof LayerElement ? (LayerElement) obj : null;
        if (instance == null) return false;

        // The layer compares by identity, and hashCode requires it to be non-null.
        if (this.layer != instance.layer) return false;
        if (this.enabled != instance.enabled) return false;
        return true;
    }

    /**
     * Reuses the existing node and overwrites both fields instead of creating a new one.
     */
    @Override
    public final void update(NodeChainLink link) {
        LayerModifierNode node = (LayerModifierNode) link;
        node.layer = this.layer;
        node.enabled = this.enabled;
    }

    @Override
    public final int hashCode() {
        return (this.layer.hashCode() * 31) + Boolean.hashCode(this.enabled);
    }
}
