// Stands in for the theme's text styles as ScreenLambda reads them (Locals.LocalPalette); TypographySet is the full set.
package unnamed;

public class Palette {
    public final TextStyle body;

    public Palette(TextStyle body) {
        this.body = body;
    }
}
