// Stands in for Compose's recompose scope: the block that composes its group again.
package unnamed;

import kotlin.jvm.functions.Function2;

public final class RestartScope {
    public Function2 updateScope;
}
