// Stand-in for a library internal (Kotlin, Compose or kotlinx-datetime runtime) that the first commit uses under this name.
package unnamed;

import java.util.NoSuchElementException;

public final class c {
    public static void t() {
        throw new NoSuchElementException();
    }

    /** A when over an enum that met a value it does not list. */
    public static void q() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
