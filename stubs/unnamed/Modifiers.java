// Stands in for Compose's Modifier companion: the empty modifier.
package unnamed;

public final class Modifiers {
    public static final UiModifier Default = ModifierRoot.INSTANCE;
}
