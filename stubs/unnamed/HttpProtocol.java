// Stand-in for OkHttp's Protocol under a renamed name; toString() is the ALPN id okhttp3.Protocol.get reads.
package unnamed;

public enum HttpProtocol {
    HTTP_1_0("http/1.0"), HTTP_1_1("http/1.1"), SPDY_3("spdy/3.1"), HTTP_2("h2"),
    H2_PRIOR_KNOWLEDGE("h2_prior_knowledge"), QUIC("quic");

    private final String id;

    HttpProtocol(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
