// Stands in for the colour-scheme local under the shrunk name InstallStepContent reads it by; the same key as ThemeLocals.colors.
package unnamed;

public final class e00 {
    public static final LocalKey a = ThemeLocals.colors;
}
