package unnamed;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;

public final class SlotTableMover extends SlotTableOperation {
    public static final SlotTableMover DEFAULT = new SlotTableMover(1, 0, 2);

    public SlotTableMover(int i, int i1, int i2) {
        super(i, i1, i2);
    }

    @Override
    public final void move(SelectionRange selectionRange, Changes changes, SlotWriter slotWriter, Tracker tracker, Listener listener) {
        SlotWriter slotWriter2 = slotWriter;
        int startOffset = selectionRange.toOffset(0);
        // Moving is refused while an insert is open.
        if (slotWriter2.insertCount != 0) {
            ComposeErrors.runtimeError("Cannot move a group while inserting");
        }
        if (startOffset < 0) {
            ComposeErrors.runtimeError("Parameter offset is out of bounds");
        }
        if (startOffset != 0) {
            int currentGroup = slotWriter2.currentGroup;
            int parent = slotWriter2.parent;
            int i3 = slotWriter2.groupEnd;
            int i2 = currentGroup;
            // skip forward over the requested number of sibling groups
            for (int i = startOffset; i > 0; i--) {
                i2 += GroupUtils.groupSizeAt(slotWriter2.groups, slotWriter2.groupToSlot(i2));
                if (i2 > i3) {
                    ComposeErrors.runtimeError("Parameter offset is out of bounds");
                }
            }
            int groupSizeAt = GroupUtils.groupSizeAt(slotWriter2.groups, slotWriter2.groupToSlot(i2));
            int slotAnchor = slotWriter2.slotAnchor(slotWriter2.groups, slotWriter2.groupToSlot(slotWriter2.currentGroup));
            int slotAnchor2 = slotWriter2.slotAnchor(slotWriter2.groups, slotWriter2.groupToSlot(i2));
            // These values are measured before room is made. Once groupSizeAt records and dataSize
            // slots are inserted at the current position, the moved group starts at group i4 and
            // its data at slotAnchor2 + dataSize.
            int i4 = i2 + groupSizeAt;
            int slotAnchor3 = slotWriter2.slotAnchor(slotWriter2.groups, slotWriter2.groupToSlot(i4));
            int dataSize = slotAnchor3 - slotAnchor2;
            slotWriter2.adjustGroupLength(dataSize, Math.max(slotWriter2.currentGroup - 1, 0));
            slotWriter2.setCurrentGroupEnd(groupSizeAt);
            int[] iArr = slotWriter2.groups;
            // Each group record is 5 ints wide, so group indices are scaled by 5.
            int moveStart = slotWriter2.groupToSlot(i4) * 5;
            ArraysKt.copyInto(iArr, iArr, slotWriter2.groupToSlot(currentGroup) * 5, moveStart, (groupSizeAt * 5) + moveStart);
            if (dataSize > 0) {
                Object[] objArr = slotWriter2.slots;
                int slotIndex = slotWriter2.slotIndex(slotAnchor2 + dataSize);
                System.arraycopy(objArr, slotIndex, objArr, slotAnchor, slotWriter2.slotIndex(slotAnchor3 + dataSize) - slotIndex);
            }
            int i5 = slotAnchor2 + dataSize;
            int i6 = i5 - slotAnchor;
            int i7 = slotWriter2.gapStart;
            int i8 = slotWriter2.gapEnd;
            int length = slotWriter2.slots.length;
            int i9 = slotWriter2.gapGroup;
            int i10 = currentGroup + groupSizeAt;
            for (int i11 = currentGroup; i11 < i10; i11++) {
                int groupToSlot = slotWriter2.groupToSlot(i11);
                // Each copied group's data anchor is rebased by the distance its data moved, then
                // re-encoded against the gap.
                iArr[(groupToSlot * 5) + 4] = SlotWriter.adjustLocation(SlotWriter.adjustLocation(slotWriter2.slotAnchor(iArr, groupToSlot) - i6, i9 < groupToSlot ? 0 : i7, i8, length), slotWriter2.gapStart, slotWriter2.gapEnd, slotWriter2.slots.length);
            }
            int i12 = i4 + groupSizeAt;
            int anchorLimit = slotWriter2.anchorLimit();
            // Anchors in [i4, i12) belong to the moved group. They are removed here and reinserted
            // below, shifted by i13, so the anchor list stays sorted.
            int searchAnchor = GroupUtils.searchAnchor(slotWriter2.anchors, i4, anchorLimit);
            ArrayList arrayList = new ArrayList();
            if (searchAnchor >= 0) {
                while (searchAnchor < slotWriter2.anchors.size()) {
                    Anchor anchor = (Anchor) slotWriter2.anchors.get(searchAnchor);
                    int anchorIndex = slotWriter2.anchorIndex(anchor);
                    if (anchorIndex < i4 || anchorIndex >= i12) {
                        break;
                    }
                    arrayList.add(anchor);
                    slotWriter2.anchors.remove(searchAnchor);
                }
            }
            int i13 = currentGroup - i4;
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                Anchor anchor2 = (Anchor) arrayList.get(i);
                int i15 = slotWriter2.anchorIndex(anchor2) + i13;
                if (i15 >= slotWriter2.groupSlotLimit) {
                    // Anchors at or past groupSlotLimit are stored as a negative distance from
                    // anchorLimit.
                    anchor2.location = -(anchorLimit - i15);
                } else {
                    anchor2.location = i15;
                }
                slotWriter2.anchors.add(GroupUtils.searchAnchor(slotWriter2.anchors, i15, anchorLimit), anchor2);
            }
            if (slotWriter2.anchorsRemoved(i4, groupSizeAt)) {
                ComposeErrors.runtimeError("Unexpectedly removed anchors");
            }
            slotWriter2.restoreGroups(parent, slotWriter2.groupEnd, currentGroup);
            if (dataSize > 0) {
                slotWriter2.fixupAnchors(i5, dataSize, i4 - 1);
            }
        }
    }
}
