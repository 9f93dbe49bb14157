// Stands in for Compose's CanvasDrawScope: its identity, and the draw params PhoneDataRepository sets.
package unnamed;

public final class DrawScopeImpl {
    public final DrawParams params = new DrawParams();
}
