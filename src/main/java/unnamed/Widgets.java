package unnamed;

/** The app's widget helpers. */
public final class Widgets {
    /** modifier, reporting taps to callback (with true). */
    public static UiModifier attachCallback(UiModifier modifier, FlowCollector2 callback) {
        return new CallbackModifier(modifier, callback);
    }
}
