// Stand-in for a merged library helper class under a short name: kotlinx.serialization's plugin exceptions (w), among other roles.
package unnamed;

import kotlinx.serialization.internal.PluginExceptionsKt;

public final class dv0 {
    /** Throws MissingFieldException naming the required elements (goldenMask) absent from seen. */
    public static void w(int seen, int goldenMask, hh1 descriptor) {
        PluginExceptionsKt.throwMissingFieldException(seen, goldenMask, descriptor);
    }
}
