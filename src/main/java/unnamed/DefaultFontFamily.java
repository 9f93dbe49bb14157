package unnamed;

public final class DefaultFontFamily extends FontFamily {
    @Override
    public final String toString() {
        // Every instance prints the same fixed name.
        return "FontFamily.Default";
    }
}
