// Stands in for Compose's GraphicsLayer; only its identity is used.
package unnamed;

public final class LayerHandle {
}
