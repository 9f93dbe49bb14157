// Stands in for Compose Material's Typography: the text styles the screens use.
package unnamed;

public final class TypographySet extends Palette {
    public static final TypographySet DEFAULT = new TypographySet(new TextStyle(16, false), new TextStyle(18, true), new TextStyle(13, false));

    public final TextStyle bodyStyle;
    public final TextStyle titleStyle;
    public final TextStyle smallStyle;

    public TypographySet(TextStyle body, TextStyle title, TextStyle small) {
        super(body);
        this.bodyStyle = body;
        this.titleStyle = title;
        this.smallStyle = small;
    }
}
