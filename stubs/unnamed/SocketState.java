// Stand-in for OkHttp's RealWebSocket under a renamed name: open() hands the handshake to a real okhttp3
// client, and the Bridge passes the real socket's events to the listener.
package unnamed;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

public final class SocketState {
    /** A WebSocket upgrade is an HTTP/1.1 exchange. */
    public static final List<Object> PROTOCOLS = Collections.singletonList(HttpProtocol.HTTP_1_1);

    public Session listener;
    public Random random;
    public int pingIntervalMillis;
    public Object extensions;
    public long minimumDeflateSize;
    public long webSocketCloseTimeout;
    public Executor taskQueue;
    public ArrayDeque<Object> pongQueue;
    public ArrayDeque<Object> messageAndCloseQueue;
    public int receivedCloseCode;
    public String key;
    public HttpCall call;
    public volatile okhttp3.WebSocket socket;
    private boolean failed;
    /** A close asked for before the call ran, sent once the socket exists. */
    private int pendingCloseCode;

    public static void failWebSocket(SocketState webSocket, Exception e, int defaults) {
        webSocket.fail(e, null);
    }

    /** Only the first failure reaches the listener; the socket is dropped without a close handshake. */
    public void fail(Throwable e, okhttp3.Response response) {
        synchronized (this) {
            if (failed) return;
            failed = true;
        }
        if (socket != null) socket.cancel();
        taskQueue.execute(() -> listener.onFailure(this, e, response));
    }

    /** OkHttp writes the upgrade headers itself and refuses a request that already has them. */
    private static final List<String> UPGRADE_HEADERS = java.util.Arrays.asList(
            "Upgrade", "Connection", "Sec-WebSocket-Key", "Sec-WebSocket-Version", "Sec-WebSocket-Extensions");

    /** Hands the upgrade request (PhotoUploadClient's built request) to a real OkHttp client. */
    public void open(ConfigBuilder client, JmapRepository request, ClientHelper callback) {
        okhttp3.Request.Builder okRequest = new okhttp3.Request.Builder()
                .url(request.getPrimary().toString()).method((String) request.getExtra(), null);
        for (kotlin.Pair<? extends String, ? extends String> header : (Headers) request.getAccountName()) {
            if (!UPGRADE_HEADERS.contains(header.getFirst())) okRequest.addHeader(header.getFirst(), header.getSecond());
        }
        okhttp3.WebSocket opened = client.toOkHttp().newWebSocket(okRequest.build(), new Bridge(callback));
        call.closeGuard.close();
        synchronized (this) {
            socket = opened;
            if (pendingCloseCode != 0) opened.close(pendingCloseCode, null);
        }
    }

    public synchronized boolean close(int code, String reason) {
        if (socket != null) return socket.close(code, reason);
        pendingCloseCode = code;
        return true;
    }

    public final class Bridge extends okhttp3.WebSocketListener {
        private final ClientHelper callback;
        private boolean open;

        public Bridge(ClientHelper callback) {
            this.callback = callback;
        }

        @Override
        public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
            open = true;
            callback.onResponse(response);
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            listener.onMessage(SocketState.this, text);
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, okio.ByteString bytes) {
            listener.onMessage(SocketState.this, bytes);
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            receivedCloseCode = code;
            listener.onClosing(SocketState.this, code, reason);
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            listener.onClosed(SocketState.this, code, reason);
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, okhttp3.Response response) {
            if (open) fail(t, response);
            else callback.onFailure(t, response);
        }
    }
}
