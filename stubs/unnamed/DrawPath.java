// Stands in for Compose's Path; only its identity is used.
package unnamed;

public final class DrawPath {
}
