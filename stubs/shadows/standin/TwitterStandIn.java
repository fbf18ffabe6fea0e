package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's API (OAuth 1.0a and the v1.1 status updates) on {@link StandInServer}:
 * it issues request tokens, verifiers (through the authorize page's redirect to the callback)
 * and access tokens, and posts statuses for issued access tokens. Signatures are not checked.
 * {@link #start} points twitter4j here.
 */
public final class TwitterStandIn {
    /** Each status posted: its text, and " +media N bytes" when it came with a media file. */
    public static final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, String> callbacks = new HashMap<>();   // request token -> callback
    private static final Map<String, String> verifiers = new HashMap<>();   // request token -> verifier
    private static final Map<String, String> accessTokens = new HashMap<>(); // access token -> secret
    private static int issued;

    private TwitterStandIn() {
    }

    /** Serves Twitter's paths and points twitter4j (its system properties) at them. */
    public static void start() {
        String base = "http://127.0.0.1:" + StandInServer.PORT;
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        StandInServer.route("/oauth/", TwitterStandIn::oauth);
        StandInServer.route("/1.1/statuses/", TwitterStandIn::statuses);
    }

    private static synchronized void oauth(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String token = p.get("oauth_token");
        // Any non-empty consumer key gets a request token here, whereas Twitter rejects consumer
        // keys it has not issued.
        if (path.endsWith("/request_token") && !p.getOrDefault("oauth_consumer_key", "").isEmpty()) {
            String requestToken = "request" + ++issued;
            callbacks.put(requestToken, p.get("oauth_callback"));
            StandInServer.reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=secret" + issued
                    + "&oauth_callback_confirmed=true");
        } else if (path.endsWith("/authorize") && callbacks.containsKey(token)) {
            // Twitter shows a sign-in and consent page at authorize; here any known request token
            // is approved at once, and the browser is sent straight to the stored callback with a
            // fresh verifier.
            String verifier = "verifier" + ++issued;
            verifiers.put(token, verifier);
            String callback = callbacks.get(token);
            exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier);
            StandInServer.reply(exchange, 302, "");
        } else if (path.endsWith("/access_token") && verifiers.containsKey(token)
                && verifiers.get(token).equals(p.get("oauth_verifier"))) {
            verifiers.remove(token);
            String accessToken = "access" + ++issued;
            accessTokens.put(accessToken, "secret" + issued);
            StandInServer.reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=secret" + issued
                    + "&user_id=" + issued + "&screen_name=player" + issued);
        } else {
            error(exchange, 401, 32, "Could not authenticate you.");
        }
    }

    private static synchronized void statuses(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = params(exchange, type != null && type.startsWith("multipart/") ? ""
                : new String(body, StandardCharsets.UTF_8));
        String media = null;
        if (type != null && type.startsWith("multipart/")) {
            // parts: --boundary CRLF headers CRLF CRLF content CRLF
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                int start = part.indexOf("\r\n\r\n");
                if (name.find() && start >= 0) {
                    String content = part.substring(start + 4, part.length() - 2);
                    if (name.group(1).startsWith("media")) {
                        media = content;
                    } else {
                        p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            }
        }
        String status = p.getOrDefault("status", "");
        if (!accessTokens.containsKey(p.get("oauth_token"))) {
            error(exchange, 401, 89, "Invalid or expired token.");
        } else if (status.isEmpty()) {
            error(exchange, 403, 170, "Missing required parameter: status.");
        } else if (exchange.getRequestURI().getPath().endsWith("update_with_media.json") && media == null) {
            error(exchange, 403, 195, "Missing or invalid url parameter.");
        } else {
            // No length limit or duplicate check is made before a status is kept, unlike Twitter,
            // which rejects over-long text and a repeat of a recent status.
            statuses.add(status + (media != null ? " +media " + media.length() + " bytes" : ""));
            Map<String, Object> reply = new HashMap<>();
            // The status id comes from the same counter as tokens and verifiers, so it is small
            // and sequential, unlike Twitter's 64-bit ids.
            reply.put("id", ++issued);
            reply.put("id_str", String.valueOf(issued));
            reply.put("text", status);
            StandInServer.reply(exchange, 200, new Gson().toJson(reply));
        }
    }

    /** The OAuth header's parameters, the query's and the form body's. */
    private static Map<String, String> params(HttpExchange exchange, String form) {
        Map<String, String> p = new HashMap<>();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
            while (m.find()) {
                p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query != null ? query : "") + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StandInServer.reply(exchange, status, "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
    }
}
