// Stands in for the Compose slot table's group-record and anchor helpers.
package unnamed;

import java.util.ArrayList;

public final class GroupUtils {
    public static int groupSizeAt(int[] groups, int address) {
        return groups[address * 5 + 3];
    }

    /** Where an anchor for index sits or would go in the sorted anchors; limit turns negative locations into indices. */
    public static int searchAnchor(ArrayList anchors, int index, int limit) {
        int low = 0;
        int high = anchors.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            int location = ((Anchor) anchors.get(mid)).location;
            if ((location < 0 ? limit + location : location) < index) low = mid + 1;
            else high = mid;
        }
        return low;
    }
}
