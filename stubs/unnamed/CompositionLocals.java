// Stands in for Compose UI's platform locals; ComposeHost provides dark mode from the configuration.
package unnamed;

public final class CompositionLocals {
    public static final LocalKey LocalDarkMode = new LocalKey(Boolean.FALSE);
    public static final LocalKey LocalWindowInfo = new LocalKey(new WindowState(true));
}
