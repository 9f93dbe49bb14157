// Stand-in for the OS image server (os.cloudhost.example): serves the device manifest, the signed image manifest and the image files it holds, with Range requests answered 206, or 200 from the start when it takes no ranges.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImageServer implements AutoCloseable {
    public static final String HOST = "os.cloudhost.example";
    /** Bodies by path, e.g. "/devices.json", "/images/manifest.json", "/images/manifest.json.sig". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each request as "path" or "path bytes=N-". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile boolean acceptRanges = true;
    private final HttpServer server;

    public ImageServer() throws IOException {
        server = StandInServers.serve(HOST, this::answer);
    }

    public String url(String path) {
        return "https://" + HOST + path;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(range == null ? path : path + " " + range);
        byte[] body = files.get(path);
        try (exchange) {
            // A HEAD request gets 405 here, and every 405 comes without an Allow header, unlike
            // HTTP, where a server answers HEAD as it answers GET and lists the allowed methods
            // with a 405.
            if (body == null || !exchange.getRequestMethod().equals("GET")) {
                exchange.sendResponseHeaders(body == null ? 404 : 405, -1);
                return;
            }
            exchange.getResponseHeaders().set("Accept-Ranges", acceptRanges ? "bytes" : "none");
            int start = 0;
            if (acceptRanges && range != null && range.matches("bytes=\\d+-")) {
                long from = Long.parseLong(range.substring(6, range.length() - 1));
                if (from >= body.length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                start = (int) from;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
                exchange.sendResponseHeaders(206, body.length - start);
            } else {
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, start, body.length - start);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
