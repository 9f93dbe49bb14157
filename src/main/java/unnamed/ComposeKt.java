package unnamed;

import kotlin.jvm.functions.Function0;

/** Compose helpers under a merged name. */
public final class ComposeKt {
    /** Stands in for Compose's MutableInteractionSource(). */
    public static InteractionTracker newInteractionTracker() {
        return new InteractionTracker();
    }

    /** The passphrase and install sections' name for the app's text (Widgets.textLabel). */
    public static void Text(String text, TextStyle style, UiModifier modifier, long color, int maxLines, Object overflow, Composer composer, int changed, int defaults) {
        Widgets.textLabel(text, style, modifier, color, maxLines, overflow, composer, changed, defaults);
    }

    /** The passphrase and install sections' name for the app's button (Widgets.actionButton). */
    public static void Button(String label, Function0 onClick, UiModifier modifier, ButtonVariant variant, boolean enabled, Composer composer, int changed, int defaults) {
        Widgets.actionButton(label, onClick, modifier, variant, enabled, composer, changed, defaults);
    }
}
