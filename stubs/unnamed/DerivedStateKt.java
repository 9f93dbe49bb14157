// Stands in for Compose's derivedStateOf.
package unnamed;

public final class DerivedStateKt {
    public static DerivedValue derivedStateOf(NoArgFunction block) {
        return new DerivedValue(block);
    }
}
