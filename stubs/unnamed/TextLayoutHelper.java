// Stands in for Compose's bidi run lookup on a text layout result.
package unnamed;

import java.text.Bidi;

public final class TextLayoutHelper {
    /** The direction of the bidi run at offset; the end of the text takes the last character's run. */
    public static ResolvedTextDirection directionAt(TextStore store, int offset) {
        Bidi bidi = new Bidi(store.text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        int at = Math.max(0, Math.min(offset, store.text.length() - 1));
        return (bidi.getLevelAt(at) & 1) != 0 ? ResolvedTextDirection.Rtl : ResolvedTextDirection.Ltr;
    }
}
