// Stands in for Compose Material's theme locals.
package unnamed;

public final class ThemeLocals {
    public static final LocalKey typography = new LocalKey(TypographySet.DEFAULT);
    public static final LocalKey colors = new LocalKey(ColorSet.DEFAULT);
}
