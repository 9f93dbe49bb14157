// Stands in for Compose's Modifier companion object, the modifier that adds nothing.
package unnamed;

public final class ModifierRoot implements UiModifier {
    public static final ModifierRoot INSTANCE = new ModifierRoot();
}
