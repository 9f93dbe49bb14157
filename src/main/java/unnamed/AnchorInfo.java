/*
 * Immutable value that pairs a text direction with an offset and a selectable id; equals and
 * hashCode both use all three fields, so two instances with the same fields compare equal and hash
 * alike.
 */
package unnamed;

public final class AnchorInfo {
    public final int offset;
    public final long selectableId;
    public final ResolvedTextDirection direction;

    public AnchorInfo(ResolvedTextDirection direction, int offset, long selectableId) {
        this.direction = direction;
        this.offset = offset;
        this.selectableId = selectableId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AnchorInfo)) return false;
        AnchorInfo o = (AnchorInfo) other;
        // Direction is compared by reference, so instances match only when they hold the very same
        // direction object.
        if (this.direction != o.direction) return false;
        if (this.offset != o.offset) return false;
        return this.selectableId == o.selectableId;
    }

    @Override
    public int hashCode() {
        // A null direction makes hashCode throw NullPointerException, although equals still
        // handles it.
        int result = direction.hashCode() * 31;
        result = HashCodes.combine(offset, result, 31);
        return Long.hashCode(selectableId) + result;
    }

    @Override
    public String toString() {
        return "AnchorInfo(direction=" + direction + ", offset=" + offset + ", selectableId=" + selectableId + ")";
    }
}
