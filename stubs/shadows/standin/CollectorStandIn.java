package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the analytics (growthy) collector: takes its paths on {@link StandInServer},
 * decodes each body and the X-Growthy-UA header (hex of AES over "LG," + text, keyed by the app id
 * the request names) and keeps what it received, oldest first. Answers 200 unless told otherwise.
 */
public final class CollectorStandIn {
    /** One request: its path with query, decoded body (bulk lines joined by '\n') and user agent. */
    public static final class Received {
        public final String path;
        public final String body;
        public final String ua;

        Received(String path, String body, String ua) {
            this.path = path;
            this.body = body;
            this.ua = ua;
        }
    }

    private static final List<Received> RECEIVED = new ArrayList<>();
    private static final Deque<Integer> STATUSES = new ArrayDeque<>();

    private CollectorStandIn() {
    }

    public static void start() {
        for (String prefix : new String[] {"/v2/common/", "/v2/event", "/v2/profile", "/offline/bulk"}) {
            StandInServer.route(prefix, CollectorStandIn::handle);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestHeaders().getFirst("X-Growthy-App-ID");
        StringBuilder body = new StringBuilder();
        for (String line : StandInServer.body(exchange).split("\n")) {
            if (!line.isEmpty()) {
                body.append(body.length() == 0 ? "" : "\n").append(decode(appId, line));
            }
        }
        Received received = new Received(exchange.getRequestURI().toString(), body.toString(),
                decode(appId, exchange.getRequestHeaders().getFirst("X-Growthy-UA")));
        int status;
        synchronized (RECEIVED) {
            RECEIVED.add(received);
            status = STATUSES.isEmpty() ? 200 : STATUSES.poll();
        }
        System.out.println("collector <- " + received.path + " " + received.body);
        StandInServer.reply(exchange, status, "");
    }

    /** Reverses the growthy encoding: hex -> AES/ECB with the app id stretched to 16 bytes -> drop "LG,". */
    static String decode(String appId, String hex) {
        try {
            StringBuilder key = new StringBuilder();
            while (key.length() < 16) {
                key.append(appId);
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            String text = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
            return text.startsWith("LG,") ? text.substring(3) : "undecodable: " + hex;
        } catch (Exception e) {
            return "undecodable: " + hex;
        }
    }

    /** The next answers get these statuses instead of 200, in order. */
    public static void answer(Integer... statuses) {
        synchronized (RECEIVED) {
            STATUSES.addAll(List.of(statuses));
        }
    }

    /** Every request received at this path (query included), oldest first. */
    public static List<Received> received(String path) {
        List<Received> found = new ArrayList<>();
        synchronized (RECEIVED) {
            for (Received r : RECEIVED) {
                if (r.path.equals(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** Runs the main looper until count requests have reached the path; returns the last one. */
    public static Received await(String path, int count, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (received(path).size() < count) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the collector got no " + path);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return received(path).get(count - 1);
    }

    public static void clear() {
        synchronized (RECEIVED) {
            RECEIVED.clear();
            STATUSES.clear();
        }
    }
}
