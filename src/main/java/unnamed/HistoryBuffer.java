package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryBuffer {
    public HistoryNode head;
    public boolean lastEntryDirty;
    public Long lastSessionId;
    public HistoryNode tail;
    public int totalChars;

    /**
     * head is the newest entry, and each node links to an older one. An entry equal to head is
     * ignored. Same text replaces head in place. New text is pushed, clears the redo tail and adds
     * its length to totalChars.
     */
    public final void append(HistoryEntry historyEntry) {
        Segment segment = historyEntry.segment;
        this.lastEntryDirty = false;
        HistoryNode historyNode = this.head;
        if (!historyEntry.equals(historyNode != null ? (HistoryEntry) historyNode.value : null)) {
            String str = segment.value;
            HistoryNode historyNode2 = this.head;
            boolean sameText = Intrinsics.areEqual(str, historyNode2 != null ? ((HistoryEntry) historyNode2.value).segment.value : null);
            HistoryNode historyNode3 = this.head;
            if (sameText) {
                if (historyNode3 != null) {
                    historyNode3.value = historyEntry;
                    return;
                }
                return;
            }
            this.head = new HistoryNode(historyNode3, historyEntry);
            this.tail = null;
            int i = this.totalChars;
            int length = segment.value.length() + i;
            this.totalChars = length;
            // Above 100000 characters, one oldest node is dropped for each append.
            if (length <= 100000) {
                return;
            }
            HistoryNode historyNode4 = this.head;
            // A lone node is never dropped.
            if ((historyNode4 != null ? (HistoryNode) historyNode4.older : null) == null) {
                return;
            }
            // walk to the second oldest node and drop the oldest one
            while (true) {
                HistoryNode historyNode5;
                HistoryNode historyNode6;
                if (historyNode4 != null && (historyNode5 = (HistoryNode) historyNode4.older) != null) {
                    historyNode6 = (HistoryNode) historyNode5.older;
                } else {
                    historyNode6 = null;
                }
                if (historyNode6 == null) {
                    break;
                }
                historyNode4 = (HistoryNode) historyNode4.older;
            }
            if (historyNode4 != null) {
                historyNode4.older = null;
            }
        }
    }
}
