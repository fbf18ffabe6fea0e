/*
 * Serves guest login at PREFIX + api/appId/uuid from an in-memory user map: addUser checks the
 * request hash and stores a new MID; refreshToken checks the hash and that the token is the last
 * one issued; both return a new refresh token and a random access token.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server's guest login API (paths of guestlogin's ConstantInfo): add user
 * and refresh token, each checking the request hash that GuestLoginAuthService computes, issuing
 * a MID and fresh tokens.
 */
public final class GuestLoginStandIn {
    public static final String PREFIX = "/guestlogin/v1/";
    /** Lifetime of issued access tokens, in seconds (30 days). */
    public static final int EXPIRE_TIME_S = 30 * 24 * 3600;
    /** appId + "/" + uuid -> {MID, refreshToken}. */
    public static final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();

    private GuestLoginStandIn() {
    }

    public static void start() {
        StandInServer.route(PREFIX, GuestLoginStandIn::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // <PREFIX><api>/<appId>/<uuid>
        String[] parts = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        if (parts.length != 3 || parts[2].length() < 20) {
            refuse(exchange, 404, "unknown path");
            return;
        }
        String api = parts[0], appId = parts[1], uuid = parts[2], user = appId + "/" + uuid;
        JsonObject req = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
        String salt = req.get("salt").getAsString();
        // Salt plus the uuid's seven characters 13 to 19, which the length check above makes
        // exist.
        String hashTail = salt + uuid.substring(13, 20);
        if ("addUser".equals(api)) {
            if (!sha256(appId + uuid + hashTail).equals(req.get("hash").getAsString())) {
                refuse(exchange, 403, "invalid hash");
                return;
            }
            users.put(user, new String[] {"t" + UUID.randomUUID().toString().replace("-", ""), null});
        } else if ("refreshToken".equals(api)) {
            String refreshToken = req.get("refreshToken").getAsString();
            String[] known = users.get(user);
            if (!sha256(appId + uuid + refreshToken + hashTail).equals(req.get("hash").getAsString())) {
                refuse(exchange, 403, "invalid hash");
                return;
            }
            if (known == null || !refreshToken.equals(known[1])) {
                refuse(exchange, 401, "unknown refresh token");
                return;
            }
        } else {
            refuse(exchange, 404, "unknown api");
            return;
        }
        String[] known = users.get(user);
        known[1] = UUID.randomUUID().toString();
        JsonObject res = new JsonObject();
        res.addProperty("statusCode", 0);
        res.addProperty("statusMessage", "OK");
        res.addProperty("MID", known[0]);
        res.addProperty("accessToken", UUID.randomUUID().toString());
        res.addProperty("refreshToken", known[1]);
        res.addProperty("expireTime", EXPIRE_TIME_S);
        StandInServer.reply(exchange, 200, res.toString());
    }

    private static void refuse(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject res = new JsonObject();
        res.addProperty("statusCode", status);
        res.addProperty("statusMessage", message);
        StandInServer.reply(exchange, status, res.toString());
    }

    private static String sha256(String base) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(base.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
