// Stand-in for kotlinx.serialization's JSON escape tables under the name JsonValueWriter reads; the tables are kotlinx's own.
package unnamed;

import kotlinx.serialization.json.internal.StringOpsKt;

public final class JsonEscapeTables {
    /** Per char below 0x80: 0 copy as is, 1 use escapeStrings, else the char to write after a backslash. */
    public static final byte[] escapeMarkers = StringOpsKt.getESCAPE_MARKERS();
    public static final String[] escapeStrings = StringOpsKt.getESCAPE_STRINGS();
}
