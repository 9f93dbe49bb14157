// Stands in for Compose's semantics modifier; the plain views show no semantics, so the modifier is kept as given.
package unnamed;

public final class SemanticsModifiers {
    public static UiModifier semantics(UiModifier modifier, FlowCollector2 properties) {
        return modifier;
    }
}
