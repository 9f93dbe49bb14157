// Stands in for Compose's bidi run and line lookups on a text layout.
package unnamed;

import android.text.Layout;

import java.text.Bidi;

public final class TextLayoutHelper {
    /** The direction of the bidi run at offset; the end of the text takes the last character's run. */
    public static ResolvedTextDirection directionAt(TextStore store, int offset) {
        Bidi bidi = new Bidi(store.text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        int at = Math.max(0, Math.min(offset, store.text.length() - 1));
        return (bidi.getLevelAt(at) & 1) != 0 ? ResolvedTextDirection.Rtl : ResolvedTextDirection.Ltr;
    }

    /** The line of offset; upstream, an offset at a line start belongs to the line before. */
    public static int getLineForOffset(Layout layout, int offset, boolean upstream) {
        int line = layout.getLineForOffset(offset);
        return upstream && line > 0 && offset == layout.getLineStart(line) ? line - 1 : line;
    }
}
