package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the servers the project talks to (game server, analytics collector, Twitter's
 * API): one HTTP server on 127.0.0.1, at the port that the settings assets name. Each part adds
 * its own paths with {@link #route}.
 */
public final class StandInServer {
    public static final int PORT = 18931;
    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once and serves the handler under the path prefix. */
    public static synchronized void route(String prefix, HttpHandler handler) {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.start();
            }
            try {
                server.removeContext(prefix);
            } catch (IllegalArgumentException notThere) {
                // first time this prefix is routed
            }
            server.createContext(prefix, handler);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server can't listen on " + PORT, e);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
