// Stand-in for OkHttp's OkHttpClient and its Builder under one renamed name; toOkHttp() hands the
// settings to a real okhttp3.OkHttpClient. The settings the app never sets (pool, cache, proxies, DNS, TLS)
// are only carried along; the real client keeps OkHttp's defaults for them.
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ConfigBuilder {
    public PhotoUploadClient dispatcher = newDispatcher();
    public Object connectionPool;
    public List<Object> interceptors = new ArrayList<>();
    public List<Object> networkInterceptors = new ArrayList<>();
    public boolean fastFallback = true;
    public boolean retryOnConnectionFailure = true;
    public Object authenticator;
    public boolean followRedirects = true;
    public boolean followSslRedirects = true;
    public Object cookieJar;
    public Object cache;
    public Object dns;
    public Object proxy;
    public Object proxySelector;
    public Object proxyAuthenticator;
    public Object socketFactory;
    public Object sslSocketFactory;
    public List<Object> protocols = Arrays.asList(HttpProtocol.HTTP_2, HttpProtocol.HTTP_1_1);
    public Object hostnameVerifier;
    public Object certificatePinner;
    public int callTimeoutMillis;
    public int connectTimeoutMillis = 10_000;
    public int readTimeoutMillis = 10_000;
    public int writeTimeoutMillis = 10_000;
    public int pingIntervalMillis;
    public long webSocketCloseTimeout = 60_000;
    public long minWebSocketMessageToCompress = 1024;
    public Object routeDatabase;
    public TaskRunner taskRunner = TaskRunner.INSTANCE;
    public Object eventListenerFactory;

    /** PhotoUploadClient in its call-dispatcher role: ready calls, running calls, running synchronous calls. */
    private static PhotoUploadClient newDispatcher() {
        PhotoUploadClient dispatcher = new PhotoUploadClient();
        dispatcher.auth = new ArrayDeque<Object>();
        dispatcher.requestCounter = new ArrayDeque<Object>();
        dispatcher.uploadFolderId = new ArrayDeque<Object>();
        return dispatcher;
    }

    /** The built client: a copy, so later changes to this builder do not reach it. */
    public ConfigBuilder build() {
        ConfigBuilder client = new ConfigBuilder();
        for (java.lang.reflect.Field field : ConfigBuilder.class.getFields()) {
            try {
                field.set(client, field.get(this));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return client;
    }

    public okhttp3.OkHttpClient toOkHttp() {
        List<okhttp3.Protocol> okProtocols = new ArrayList<>();
        for (Object protocol : protocols) {
            for (okhttp3.Protocol okProtocol : okhttp3.Protocol.values()) {
                if (okProtocol.toString().equals(protocol.toString())) okProtocols.add(okProtocol);
            }
        }
        return new okhttp3.OkHttpClient.Builder()
                .protocols(okProtocols)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .followRedirects(followRedirects)
                .followSslRedirects(followSslRedirects)
                .callTimeout(callTimeoutMillis, TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS)
                .pingInterval(pingIntervalMillis, TimeUnit.MILLISECONDS)
                .minWebSocketMessageToCompress(minWebSocketMessageToCompress)
                .build();
    }
}
