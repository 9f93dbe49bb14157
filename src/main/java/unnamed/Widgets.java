package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The app's own text, button and switch composables. The trailing ints are the changed flags and the
 * defaults mask: a set bit i means argument i takes its default.
 */
public final class Widgets {
    /** modifier, reporting taps to callback (with true). */
    public static UiModifier attachCallback(UiModifier modifier, FlowCollector2 callback) {
        return new CallbackModifier(modifier, callback);
    }

    public static void textLabel(String text, TextStyle style, UiModifier modifier, long color, int maxLines, Object overflow, Composer composer, int changed, int defaults) {
        composer.text(text, style, (defaults & 8) != 0 ? 0L : color, (defaults & 4) != 0 ? null : modifier);
    }

    /** Enabled by default; the variant only sets the look, which the plain views leave to the platform. */
    public static void actionButton(String label, Function0 onClick, UiModifier modifier, ButtonVariant variant, boolean enabled, Composer composer, int changed, int defaults) {
        composer.button(label, onClick::invoke, (defaults & 16) != 0 || enabled, (defaults & 4) != 0 ? null : modifier);
    }

    /** A labelled switch; onChange gets the state the user asks for. */
    public static void toggleRow(boolean checked, FlowCollector2 onChange, String label, UiModifier modifier, Composer composer, int changed) {
        composer.toggle(label, checked, onChange::invoke, true, true);
    }
}
