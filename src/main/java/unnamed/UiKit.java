/*
 * Forwards every argument unchanged to Widgets.textLabel or Widgets.actionButton, so the defaults
 * mask keeps the meaning Widgets gives it: for text, bit 8 drops the color and bit 4 the modifier;
 * for a button, bit 16 makes it enabled.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/** The install section's names for the app's text and button (Widgets.textLabel and Widgets.actionButton). */
public final class UiKit {
    public static void text(String text, TextStyle style, UiModifier modifier, long color, int maxLines, Object overflow, Composer composer, int changed, int defaults) {
        Widgets.textLabel(text, style, modifier, color, maxLines, overflow, composer, changed, defaults);
    }

    public static void button(String label, Function0 onClick, UiModifier modifier, ButtonVariant variant, boolean enabled, Composer composer, int changed, int defaults) {
        Widgets.actionButton(label, onClick, modifier, variant, enabled, composer, changed, defaults);
    }
}
