/*
 * Holds one Set in a public field and adds no behaviour of its own.
 */
package unnamed;

import java.util.Set;

public final class SetHolder implements SetContainer {
    public Set items;
}
