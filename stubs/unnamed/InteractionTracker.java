// Stands in for Compose's MutableInteractionSource; nothing here emits interactions.
package unnamed;

public final class InteractionTracker {
}
