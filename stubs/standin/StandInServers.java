// Stand-in for the network between the app and its servers: a TLS front on port 443 of the address the hosts file gives the servers' names, handing each connection by its server name (SNI) to a plain HTTP stand-in on a loopback port.
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The JVM runs with -Djdk.net.hosts.file (the servers' names → this machine) and
 * -Djavax.net.ssl.trustStore (the stand-ins' certificate, whose key the front serves with).
 */
public final class StandInServers {
    /** Shared through the system properties by every class loader (Robolectric's sandboxes, the plain tests'). */
    @SuppressWarnings("unchecked")
    private static final Map<String, Integer> routes =
        (Map<String, Integer>) System.getProperties().computeIfAbsent("standin.routes", key -> new ConcurrentHashMap<>());
    private static ServerSocket front;

    /** Starts a plain HTTP server on a loopback port and sends https://host/… to it. */
    public static HttpServer serve(String host, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(StandInServers::daemon));
        server.start();
        route(host, server.getAddress().getPort());
        return server;
    }

    /** Sends TLS connections for host to the plain server on the loopback port; starts the front once. */
    public static void route(String host, int port) throws IOException {
        synchronized (routes) {
            routes.put(host, port);
            if (routes.containsKey("")) return; // the empty name: a front already listens, from any class loader
            startFront(host);
            routes.put("", 443);
        }
    }

    private static void startFront(String host) throws IOException {
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            front = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(host));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        daemon(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    daemon(() -> forward((SSLSocket) client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    private static void forward(SSLSocket client) {
        try (client) {
            client.startHandshake();
            Integer port = null;
            for (SNIServerName name : ((ExtendedSSLSession) client.getSession()).getRequestedServerNames()) {
                if (name instanceof SNIHostName) port = routes.get(((SNIHostName) name).getAsciiName());
            }
            if (port == null) return;
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
                daemon(() -> {
                    try {
                        client.getInputStream().transferTo(server.getOutputStream());
                        server.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                }).start();
                server.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException ignored) {
        }
    }

    private static Thread daemon(Runnable body) {
        Thread thread = new Thread(body, "stand-in server");
        thread.setDaemon(true);
        return thread;
    }
}
