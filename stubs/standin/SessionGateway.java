// Stand-in for the remote-session gateway, wss://app-gateway.example/api/session/ws (behind the StandInServers
// front): a WebSocket server that accepts only the sign-in service's tokens for "app-gateway" and no more
// sessions than its capacity, reports each session's status and answers a close.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import unnamed.TokenProvider;

public final class SessionGateway implements AutoCloseable {
    public volatile int capacity = 4;
    /** Sessions open now. */
    public final AtomicInteger open = new AtomicInteger();
    /** The close code of each session a client closed, in order. */
    public final List<Integer> closeCodes = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    public SessionGateway start() throws IOException {
        server.setDispatcher(new mockwebserver3.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        StandInServers.route("app-gateway.example", server.getPort());
        return this;
    }

    private MockResponse answer(RecordedRequest request) {
        if (!request.getUrl().encodedPath().equals("/api/session/ws")) return new MockResponse.Builder().code(404).build();
        if (TokenProvider.accountOf(request.getHeaders().get("Authorization"), "app-gateway") == null) {
            return new MockResponse.Builder().code(401).build();
        }
        if (open.get() >= capacity) return new MockResponse.Builder().code(503).build();
        return new MockResponse.Builder().webSocketUpgrade(new WebSocketListener() {
            private final AtomicInteger ended = new AtomicInteger();

            @Override
            public void onOpen(WebSocket socket, Response response) {
                open.incrementAndGet();
                socket.send("{\"status\":\"STARTING\"}");
                socket.send("{\"status\":\"RUNNING\"}");
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                closeCodes.add(code);
                socket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                if (ended.getAndIncrement() == 0) open.decrementAndGet();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                if (ended.getAndIncrement() == 0) open.decrementAndGet();
            }
        }).build();
    }

    @Override
    public void close() {
        server.close();
    }
}
