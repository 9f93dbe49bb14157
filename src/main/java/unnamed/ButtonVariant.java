package unnamed;

/** How a button of the app stands out: the main action, a secondary one, or one that erases. */
public enum ButtonVariant {
    PRIMARY, SECONDARY, DESTRUCTIVE
}
