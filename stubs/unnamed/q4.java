// Stand-in for a library helper under a short name: Compose's line of an offset (E).
package unnamed;

import android.text.Layout;

public final class q4 {
    /** The line of offset; upstream, an offset at a line start belongs to the line before. */
    public static int E(Layout layout, int offset, boolean upstream) {
        int line = layout.getLineForOffset(offset);
        return upstream && line > 0 && offset == layout.getLineStart(line) ? line - 1 : line;
    }
}
