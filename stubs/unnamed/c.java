// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

import java.util.NoSuchElementException;

public final class c {
    public static void t() {
        throw new NoSuchElementException();
    }
}
