// Stands in for Compose's recompose scope: the block that composes its group again.
package unnamed;

public final class RestartScope {
    public TwoArgFunction updateScope;
}
