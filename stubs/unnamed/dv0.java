// Stand-in for a merged library helper class under a short name: kotlinx.serialization's plugin exceptions (w), OkHttp's headers builder from headers (h), among other roles.
package unnamed;

import kotlinx.serialization.internal.PluginExceptionsKt;

public final class dv0 {
    /** Throws MissingFieldException naming the required elements (goldenMask) absent from seen. */
    public static void w(int seen, int goldenMask, hh1 descriptor) {
        PluginExceptionsKt.throwMissingFieldException(seen, goldenMask, descriptor);
    }

    /** A builder holding the headers' pairs. */
    public static HeaderListBuilder h(w90 headers) {
        HeaderListBuilder builder = new HeaderListBuilder();
        for (kotlin.Pair<? extends String, ? extends String> pair : headers) builder.add(pair.getFirst(), pair.getSecond());
        return builder;
    }
}
