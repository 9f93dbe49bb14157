// Stand-in for a library helper under a short name: OkHttp's headers builder from headers (h).
package unnamed;

public final class dv0 {
    /** A builder holding the headers' pairs. */
    public static HeaderListBuilder h(Headers headers) {
        HeaderListBuilder builder = new HeaderListBuilder();
        for (kotlin.Pair<? extends String, ? extends String> pair : headers) builder.add(pair.getFirst(), pair.getSecond());
        return builder;
    }
}
