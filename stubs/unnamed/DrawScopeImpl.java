// Stands in for Compose's CanvasDrawScope; only its identity is used.
package unnamed;

public final class DrawScopeImpl {
}
