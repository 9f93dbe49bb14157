// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

import java.util.Objects;

public final class Equality {
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
