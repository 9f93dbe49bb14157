// Stands in for the theme locals under the name ScreenLambda reads them by; the same keys as ThemeLocals.
package unnamed;

public final class Locals {
    public static final LocalKey LocalPalette = ThemeLocals.typography;
}
