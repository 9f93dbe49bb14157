package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Selection {
    public final SelectionAnchor end;
    public final SelectionAnchor start;

    public Selection(SelectionAnchor start, SelectionAnchor end, boolean handlesCrossed) {
        this.start = start;
        this.end = end;
        this.handlesCrossed = handlesCrossed;
    }

    /**
     * Mask bit 1 keeps the current start and bit 2 the current end. handlesCrossed always comes
     * from the argument, so mask 3 changes only handlesCrossed.
     */
    public static Selection copy$default(Selection selection, SelectionAnchor start, SelectionAnchor end, boolean handlesCrossed, int mask) {
        SelectionAnchor newStart = (mask & 1) != 0 ? selection.start : start;
        SelectionAnchor newEnd = (mask & 2) != 0 ? selection.end : end;

        return new Selection(newStart, newEnd, handlesCrossed);
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Selection)) return false;
        Selection selection = (Selection) obj;
        if (!Intrinsics.areEqual(this.start, selection.start)) return false;
        if (!Intrinsics.areEqual(this.end, selection.end)) return false;
        if (this.handlesCrossed != selection.handlesCrossed) return false;
        return true;
    }

    public final int hashCode() {
        // 1231 and 1237 are the Boolean.hashCode values for true and false; start and end must be
        // non-null.
        return ((this.end.hashCode() + (this.start.hashCode() * 31)) * 31) + (this.handlesCrossed ? 1231 : 1237);
    }

    public final boolean handlesCrossed;




    public final String toString() {
        return "Selection(start=" + this.start + ", end=" + this.end + ", handlesCrossed=" + this.handlesCrossed + ')';
    }
}
