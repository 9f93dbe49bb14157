// Stands in for Compose's Modifier: an element that decorates a node.
package unnamed;

public interface UiModifier {
}
