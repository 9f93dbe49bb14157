// Stands in for Compose's MutableVector.
package unnamed;

import java.util.ArrayList;

public final class SlotList extends ArrayList<Object> {
}
