// Stands in for Compose's Canvas; only its identity is used.
package unnamed;

public final class DrawCanvas {
}
