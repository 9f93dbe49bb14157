// Stands in for Compose Material's ColorScheme. Colours are packed as Compose packs sRGB: ARGB in the high 32 bits.
package unnamed;

public final class ColorSet {
    public static final ColorSet DEFAULT = new ColorSet(0xFFB3261EL << 32);

    public final long errorColor;

    public ColorSet(long error) {
        this.errorColor = error;
    }
}
