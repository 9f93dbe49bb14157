// Stands in for Compose's slot-table writer, without gap buffers: groups are 5-int records (key, info, parent,
// size, data index) in table order, slots an array sized to what it holds, and anchors keep group indices.
package unnamed;

import java.util.ArrayList;

public final class SlotWriter {
    public int[] groups;
    public Object[] slots;
    public final ArrayList<Anchor> anchors = new ArrayList<>();
    public int insertCount;
    public int currentGroup;
    public int parent;
    public int groupEnd;
    /** The slot gap stays empty at the end of the slots, owned by no group; groups have no gap. */
    public int gapStart;
    public int gapEnd;
    public int gapGroup;
    public int groupSlotLimit;

    public SlotWriter(int[] groups, Object[] slots) {
        this.groups = groups;
        this.slots = slots;
        resized();
    }

    private void resized() {
        gapStart = gapEnd = slots.length;
        gapGroup = groupSlotLimit = anchorLimit();
    }

    public int groupToSlot(int index) {
        return index;
    }

    public int slotIndex(int dataIndex) {
        return dataIndex;
    }

    /** The data index of the group at address; past the last group, the end of the slots. */
    public int slotAnchor(int[] groups, int address) {
        return address * 5 >= groups.length ? slots.length : groups[address * 5 + 4];
    }

    public int anchorLimit() {
        return groups.length / 5;
    }

    public int anchorIndex(Anchor anchor) {
        return anchor.location < 0 ? anchorLimit() + anchor.location : anchor.location;
    }

    /** A data index as a group stores it: past the gap start it counts from the end of the slots. */
    public static int adjustLocation(int index, int gapStart, int gapLength, int capacity) {
        return index > gapStart ? -((capacity - gapLength) - index + 1) : index;
    }

    /** Inserts count empty slots where the current group's data starts; that data and all after it moves up. */
    public void adjustGroupLength(int count, int group) {
        int at = slotAnchor(groups, currentGroup);
        Object[] grown = new Object[slots.length + count];
        System.arraycopy(slots, 0, grown, 0, at);
        System.arraycopy(slots, at, grown, at + count, slots.length - at);
        slots = grown;
        for (int g = currentGroup; g < anchorLimit(); g++) groups[g * 5 + 4] += count;
        resized();
    }

    /** Inserts count empty group records at the current group. */
    public void setCurrentGroupEnd(int count) {
        int at = currentGroup * 5;
        int[] grown = new int[groups.length + count * 5];
        System.arraycopy(groups, 0, grown, 0, at);
        System.arraycopy(groups, at, grown, at + count * 5, groups.length - at);
        groups = grown;
        for (int g = 0; g < anchorLimit(); g++) {
            if ((g < currentGroup || g >= currentGroup + count) && groups[g * 5 + 2] >= currentGroup) groups[g * 5 + 2] += count;
        }
        for (Anchor anchor : anchors) {
            if (anchor.location >= currentGroup) anchor.location += count;
        }
        groupEnd += count;
        resized();
    }

    /** Removes count group records from start; true when an anchor pointed into them (it is dropped). */
    public boolean anchorsRemoved(int start, int count) {
        int[] shrunk = new int[groups.length - count * 5];
        System.arraycopy(groups, 0, shrunk, 0, start * 5);
        System.arraycopy(groups, (start + count) * 5, shrunk, start * 5, shrunk.length - start * 5);
        groups = shrunk;
        for (int g = 0; g < anchorLimit(); g++) {
            if (groups[g * 5 + 2] >= start + count) groups[g * 5 + 2] -= count;
        }
        boolean removed = anchors.removeIf(anchor -> anchor.location >= start && anchor.location < start + count);
        for (Anchor anchor : anchors) {
            if (anchor.location >= start + count) anchor.location -= count;
        }
        if (groupEnd >= start + count) groupEnd -= count;
        resized();
        return removed;
    }

    /** Points each child group from firstChild up to end at parent. */
    public void restoreGroups(int parent, int end, int firstChild) {
        for (int g = firstChild; g < end; g += groups[g * 5 + 3]) groups[g * 5 + 2] = parent;
    }

    /** Removes count slots from start; the data of the groups after group moves down. */
    public void fixupAnchors(int start, int count, int group) {
        Object[] shrunk = new Object[slots.length - count];
        System.arraycopy(slots, 0, shrunk, 0, start);
        System.arraycopy(slots, start + count, shrunk, start, shrunk.length - start);
        slots = shrunk;
        for (int g = group + 1; g < anchorLimit(); g++) groups[g * 5 + 4] -= count;
        resized();
    }
}
