// Stand-in for OkHttp's HttpUrl.Builder under a renamed name; parsing is okhttp3.HttpUrl's; it builds the RequestUrl of PhotoUploadClient's request-builder role.
package unnamed;

public final class UrlBuilder {
    private okhttp3.HttpUrl.Builder builder;

    public UrlBuilder parse(okhttp3.HttpUrl base, String input) {
        builder = base != null ? base.newBuilder(input) : okhttp3.HttpUrl.get(input).newBuilder();
        return this;
    }

    public RequestUrl build() {
        return new RequestUrl(builder.build().toString());
    }
}
