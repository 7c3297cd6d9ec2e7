/*
 * Runs the JDK's built-in HTTP server on the loopback address and a free port. Every request is
 * recorded as "path body" in requests and answered with the current answer bytes with status 200,
 * or with status 500 and no body when answer is null. All state is static and shared, so tests set
 * answer and clear requests themselves.
 */
package app.config;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP server for tests: keeps "path body" of each request, answers `answer` (null: HTTP 500). */
public class LocalServer {
    /**
     * The server's handler thread appends while the test thread reads, hence a copy-on-write list.
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Read once per request, so a test can change it between requests.
     */
    public static volatile byte[] answer = new byte[0];
    private static HttpServer server;

    /** Starts it and returns its base URL. */
    public static String start() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes()));
            // Copied to a local so one request uses a single answer even if a test replaces it
            // meanwhile.
            byte[] out = answer;
            // A length of -1 means no body. A zero-length answer is given length 0, which the JDK
            // server sends as a chunked response.
            exchange.sendResponseHeaders(out == null ? 500 : 200, out == null ? -1 : out.length);
            exchange.getResponseBody().write(out == null ? new byte[0] : out);
            exchange.close();
        });
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public static void stop() {
        // Needs a prior start(); it stops at once without waiting for exchanges in progress.
        server.stop(0);
    }
}
