/*
 * Holds offsets into a text object whose type depends on the method used: toPosition and toString
 * treat it as a TextStore, while toOffset and item treat it as SpanArrays. kind changes only what
 * toString prints.
 */
package unnamed;

public final class SelectionRange {
    public final byte kind;
    public int anchor;
    public int start;
    public Object text;
    public int end;

    public SelectionRange(byte kind) {
        this.kind = kind;
    }

    public AnchorInfo toPosition(int offset) {
        TextStore store = (TextStore) text;
        return new AnchorInfo(TextLayoutHelper.directionAt(store, offset), offset, 1L);
    }

    public int toLength() {
        return end - start;
    }

    public int toOffset(int index) {
        // Offsets are read from start onward and items from end onward, so index 0 maps to
        // offsets[start] and items[end].
        return ((SpanArrays)text).offsets[start + index];
    }

    public Object item(int index) {
        return ((SpanArrays)text).items[end + index];
    }

    @Override
    public String toString() {
        // Kind 0 prints an empty string. Kind 2 prints anchor and start, each with its direction,
        // and prints end as prevOffset. Any other kind falls back to Object.toString().
        if (kind != 0) {
            if (kind != 2) {
                return super.toString();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("SelectionInfo(id=");
                // The id printed is always 1, whatever the range holds.
                builder.append(1);
                builder.append(", range=(");
                TextStore store = (TextStore) text;
                builder.append(anchor);
                builder.append('-');
                int offset = anchor;
                builder.append(TextLayoutHelper.directionAt(store, offset));
                builder.append(',');
                builder.append(start);
                builder.append('-');
                offset = start;
                builder.append(TextLayoutHelper.directionAt(store, offset));
                builder.append("), prevOffset=");
                builder.append(end);
                builder.append(')');
                return builder.toString();
            }
        } else {
            return "";
        }
    }
}
