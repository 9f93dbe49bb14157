package unnamed;

/** Compose helpers under the shrunk build's merged name. */
public final class ComposeKt {
    /** Stands in for Compose's MutableInteractionSource(). */
    public static InteractionTracker newInteractionTracker() {
        return new InteractionTracker();
    }
}
