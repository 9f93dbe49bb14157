// Stand-in for a merged library helper class under a short name: kotlinx.serialization's built-in serializers (F = nullable), Compose's line of an offset (E), among other roles.
package unnamed;

import android.text.Layout;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class q4 {
    /** The nullable form of serializer. */
    public static tj0 F(tj0 serializer) {
        return tj0.of(BuiltinSerializersKt.getNullable(serializer));
    }

    /** The line of offset; upstream, an offset at a line start belongs to the line before. */
    public static int E(Layout layout, int offset, boolean upstream) {
        int line = layout.getLineForOffset(offset);
        return upstream && line > 0 && offset == layout.getLineStart(line) ? line - 1 : line;
    }
}
