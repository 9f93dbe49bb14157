// Stands in for Compose's fillMaxWidth modifier.
package unnamed;

public final class WidthFill implements UiModifier {
}
