/*
 * Serves HTTP through StandInServer once start has routed its five path prefixes to handle, which
 * reads the path, the body and the game token header and, unless failWith is set, builds its
 * answer while holding the class lock, the same lock that guards the maps and lists reset clears.
 * A merge body is a JSON object keyed by sub-request path, and each entry is run through answer
 * with the verify path sorted first and the rest in string order, so the game token a successful
 * verify issues is used by the sub-requests after it and comes back in a response header named
 * exactly gameToken. A merge with no verify and an unknown game token is refused whole with 403.
 * answer picks its case by path: verify decrypts "mid,accessToken" and maps a fresh game token and
 * the access token to that mid, /Line/ paths find the caller by channel token, and the ranking and
 * present paths find it by game token and read or change the score table and the pending presents.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.game.commons.android.AES128;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game server that the auth adapter, ranking, present and push adapter call:
 * login verify (a game token per verified login), the merge of several requests in one, ranking
 * scores, presents between players and push device registration. It keeps what it was sent in
 * memory and answers from it. While {@link #failWith} is set, every call answers that HTTP status.
 */
public final class GameServerStandIn {
    public static final String VERIFY = "/Auth/1.0/verify", MERGE = "/Auth/1.0/merge";
    /** Push registrations received, as their JSON bodies. */
    public static final List<String> registrations = Collections.synchronizedList(new ArrayList<>());
    public static volatile int failWith;

    private static final Gson gson = new Gson();
    private static final Map<String, String> midByGameToken = new LinkedHashMap<>();
    private static final Map<String, String> midByAccessToken = new LinkedHashMap<>();
    private static final Set<String> players = new LinkedHashSet<>();
    /** mid -> factor -> {best, previous period's best, last update}. */
    private static final Map<String, Map<Integer, double[]>> scores = new LinkedHashMap<>();
    /** Pending presents: {id, contentId, from, to, createdAt}. */
    private static final List<String[]> pending = new ArrayList<>();
    private static final Set<String> contents = new LinkedHashSet<>();
    private static int presentSeq;

    private GameServerStandIn() {
    }

    public static synchronized void start() {
        for (String prefix : new String[] {"/Auth/", "/Ranking/", "/Present/", "/Line/", "/push/"}) {
            StandInServer.route(prefix, GameServerStandIn::handle);
        }
    }

    public static synchronized void reset() {
        midByGameToken.clear();
        midByAccessToken.clear();
        players.clear();
        scores.clear();
        pending.clear();
        contents.clear();
        registrations.clear();
        failWith = 0;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = StandInServer.body(exchange);
        Headers in = exchange.getRequestHeaders();
        if (failWith != 0) {
            StandInServer.reply(exchange, failWith, "");
            return;
        }
        String gameToken = String.valueOf(in.getFirst("X-LGApp-GameToken"));
        Object[] answer;
        synchronized (GameServerStandIn.class) {
            if (MERGE.equals(path)) {
                JsonObject out = new JsonObject();
                Map<String, JsonObject> reqs = new TreeMap<>((a, b) -> a.equals(b) ? 0 : VERIFY.equals(a) ? -1 : VERIFY.equals(b) ? 1 : a.compareTo(b));
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    reqs.put(e.getKey(), e.getValue().getAsJsonObject());
                }
                if (!reqs.containsKey(VERIFY) && !midByGameToken.containsKey(gameToken)) {
                    StandInServer.reply(exchange, 403, status(403, "unknown game token").toString());
                    return;
                }
                for (Map.Entry<String, JsonObject> e : reqs.entrySet()) {
                    JsonObject req = e.getValue(), headers = req.has("headers") ? req.getAsJsonObject("headers") : new JsonObject();
                    Object[] sub = answer(e.getKey(), str(req, "queries").replace("?", ""), req.has("body") ? req.get("body").toString() : "{}",
                            gameToken, str(headers, "X-Line-ChannelToken"), str(headers, "X-LGServer-RequestID"));
                    if (VERIFY.equals(e.getKey()) && (Integer) sub[0] == 200) {
                        gameToken = ((JsonObject) sub[1]).getAsJsonObject("data").get("gameToken").getAsString();
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("code", (Integer) sub[0]);
                    item.add("data", (JsonObject) sub[1]);
                    out.add(e.getKey(), item);
                }
                exactHeaders(exchange).put("gameToken", Collections.singletonList(gameToken));
                answer = new Object[] {200, out};
            } else {
                answer = answer(path, String.valueOf(exchange.getRequestURI().getRawQuery()), body, gameToken,
                        in.getFirst("X-Line-ChannelToken"), in.getFirst("X-LGServer-RequestID"));
            }
        }
        StandInServer.reply(exchange, (Integer) answer[0], answer[1].toString());
    }

    /** Answers one request: {HTTP status, JSON body}. */
    private static Object[] answer(String path, String query, String body, String gameToken, String channelToken, String requestId) {
        JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String txid = req.has("txid") ? str(req, "txid") : requestId == null ? "" : requestId;
        String mid = midByGameToken.get(gameToken);
        if (VERIFY.equals(path)) {
            return verify(req, txid);
        } else if (path.startsWith("/push/")) {
            registrations.add(body);
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.add("data", req);
            return new Object[] {200, out};
        } else if (path.startsWith("/Line/")) {
            String me = midByAccessToken.get(channelToken);
            if (me == null) {
                return new Object[] {401, status(401, "unknown access token")};
            }
            if (path.endsWith("/profile")) {
                return new Object[] {200, profile(me)};
            }
            List<String> others = new ArrayList<>(players);
            others.remove(me);
            int start = Integer.parseInt(q.getOrDefault("start", "1")), display = Integer.parseInt(q.getOrDefault("display", "100"));
            JsonArray contacts = new JsonArray();
            for (String other : others.subList(Math.min(start - 1, others.size()), Math.min(start - 1 + display, others.size()))) {
                contacts.add(profile(other));
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", contacts.size());
            out.addProperty("display", display);
            out.addProperty("start", start);
            out.addProperty("total", others.size());
            out.add("contacts", contacts);
            return new Object[] {200, out};
        } else if (mid == null) {
            return new Object[] {403, status(403, "unknown game token")};
        }
        JsonObject out = status(0, "OK");
        out.addProperty("txid", txid);
        if (path.endsWith("/putScore")) {
            Map<Integer, double[]> mine = scores.computeIfAbsent(mid, k -> new TreeMap<>());
            for (JsonElement p : req.getAsJsonArray("params")) {
                double score = p.getAsJsonObject().get("score").getAsDouble();
                double[] s = mine.computeIfAbsent(p.getAsJsonObject().get("factor").getAsInt(), k -> new double[] {score, 0, 0});
                s[0] = Math.max(s[0], score);
                s[2] = System.currentTimeMillis();
            }
            out.addProperty("data", txid);
        } else if (path.endsWith("/getScore")) {
            JsonArray data = new JsonArray();
            Map<Integer, double[]> mine = scores.getOrDefault(mid, Collections.emptyMap());
            for (JsonElement p : req.getAsJsonArray("params")) {
                int factor = p.getAsJsonObject().get("factor").getAsInt();
                double[] s = mine.get(factor);
                if (s != null) {
                    JsonObject score = new JsonObject();
                    score.addProperty("factor", factor);
                    score.addProperty("scoreBest", s[0]);
                    score.addProperty("curScoreBest", s[0]);
                    score.addProperty("prevScoreBest", s[1]);
                    score.addProperty("lastUpdate", (long) s[2]);
                    data.add(score);
                }
            }
            out.add("data", data);
        } else if (path.endsWith("/getScores") || path.endsWith("/getPrevScores")) {
            int factor = req.getAsJsonObject("param").get("factor").getAsInt(), field = path.endsWith("/getScores") ? 0 : 1;
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, Map<Integer, double[]>> e : scores.entrySet()) {
                double[] s = e.getValue().get(factor);
                if (s != null && (field == 0 || s[1] != 0)) {
                    JsonObject score = new JsonObject();
                    score.addProperty("mid", e.getKey());
                    score.addProperty("score", s[field]);
                    list.add(score);
                }
            }
            list.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
            out.add("data", gson.toJsonTree(list));
        } else if (path.endsWith("/getMetaInfo")) {
            Set<Integer> factors = new TreeSet<>();
            for (Map<Integer, double[]> s : scores.values()) {
                factors.addAll(s.keySet());
            }
            JsonArray data = new JsonArray();
            for (int factor : factors) {
                JsonObject meta = new JsonObject();
                meta.addProperty("factor", factor);
                meta.addProperty("factorType", 0);
                meta.addProperty("reservedResetTimestamp", 0);
                data.add(meta);
            }
            out.addProperty("cacheInterval", 30);
            out.add("data", data);
        } else if (path.endsWith("/sent")) {
            String id = "p" + ++presentSeq;
            pending.add(new String[] {id, str(req, "contentId"), mid, str(req, "to"), String.valueOf(System.currentTimeMillis())});
            contents.add(str(req, "contentId"));
            out.addProperty("data", id);
        } else if (path.endsWith("/pending/count") || path.endsWith("/box")) {
            JsonArray user = new JsonArray();
            for (String[] p : pending) {
                if (p[3].equals(mid)) {
                    JsonObject present = new JsonObject();
                    present.addProperty("id", p[0]);
                    present.addProperty("contentId", p[1]);
                    present.addProperty("from", p[2]);
                    present.addProperty("createdAt", Long.parseLong(p[4]));
                    user.add(present);
                }
            }
            JsonObject data = new JsonObject();
            if (path.endsWith("/box")) {
                int start = Integer.parseInt(q.getOrDefault("start", "0")), count = Integer.parseInt(q.getOrDefault("count", "" + user.size()));
                JsonArray window = new JsonArray();
                for (int i = start; i < Math.min(start + count, user.size()); i++) {
                    window.add(user.get(i));
                }
                data.add("admin", new JsonArray());
                data.add("user", window);
            } else {
                data.addProperty("admin", 0);
                data.addProperty("user", user.size());
            }
            out.add("data", data);
        } else if (path.endsWith("/pending")) {
            for (Iterator<String[]> it = pending.iterator(); it.hasNext(); ) {
                String[] p = it.next();
                if (p[0].equals(str(req, "id")) && p[3].equals(mid)) {
                    it.remove();
                    out.addProperty("data", p[0]);
                    return new Object[] {200, out};
                }
            }
            return new Object[] {404, status(404, "no such pending present")};
        } else if (path.contains("/metadata/")) {
            String asked = path.substring(path.lastIndexOf('/') + 1);
            JsonArray data = new JsonArray();
            for (String content : contents) {
                if (asked.equals("@all") || asked.equals(content)) {
                    JsonObject meta = new JsonObject(), source = new JsonObject(), text = new JsonObject();
                    source.addProperty("contentId", content);
                    text.addProperty("name", content);
                    meta.addProperty("contentId", content);
                    meta.addProperty("duplicateMinimumIntervalMinutes", 0);
                    meta.add("sourceData", source);
                    meta.addProperty("sourceType", "item");
                    meta.add("text", text);
                    meta.addProperty("valid", "true");
                    data.add(meta);
                }
            }
            out.add("data", data);
        } else {
            return new Object[] {404, status(404, "no such path " + path)};
        }
        return new Object[] {200, out};
    }

    /** Reads "mid,accessToken" from the verify request (AES over the app id's key) and issues a game token. */
    private static Object[] verify(JsonObject req, String txid) {
        String login;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES128.generate16ByteKey(str(req, "appId")).getBytes(StandardCharsets.UTF_8), "AES"));
            login = new String(cipher.doFinal(AES128.toByte(str(req, "reqStr"))), StandardCharsets.UTF_8);
        } catch (Exception | Error e) {
            return new Object[] {401, status(401, "can't read the login: " + e)};
        }
        String[] parts = login.split(",", 2);
        String gameToken = "gt-" + UUID.randomUUID();
        midByGameToken.put(gameToken, parts[0]);
        midByAccessToken.put(parts.length > 1 ? parts[1] : "", parts[0]);
        players.add(parts[0]);
        JsonObject out = status(0, "OK"), data = new JsonObject();
        out.addProperty("txid", txid);
        data.addProperty("gameToken", gameToken);
        out.add("data", data);
        return new Object[] {200, out};
    }

    private static JsonObject profile(String mid) {
        JsonObject profile = new JsonObject();
        profile.addProperty("displayName", mid);
        profile.addProperty("mid", mid);
        profile.addProperty("pictureUrl", "");
        profile.addProperty("statusMessage", "");
        return profile;
    }

    private static JsonObject status(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("statusCode", code);
        out.addProperty("statusMessage", message);
        return out;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /**
     * The JDK's server writes a header name with its first letter capitalised and the client
     * reads "gameToken" as it is named, so the name goes into the response header map unchanged.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> exactHeaders(HttpExchange exchange) {
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
            return (Map<String, List<String>>) unsafe.getObject(exchange.getResponseHeaders(),
                    unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
