// Stands in for Compose UI's Modifier.Element: what a modifier chain holds before it becomes nodes.
package unnamed;

public interface Node extends UiModifier {
}
