/*
 * Tests the network layer against a local HTTP server whose routes each test registers. It covers
 * the cache fallback when a later request is too slow, query encoding and cache keys, what an
 * async request writes to the log, and that HTTPS goes through the socket factory the caller
 * passes in. Responses are cached through an AsyncSqlCacheManager, so the first test polls the
 * cache before sending its second request. The 500 ms wait set through the communicator is put
 * back to 3000 ms through the static HttpClient.setAsyncWaitTimeout at the end.
 */
package com.linecorp.game.network.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.cache.android.AsyncSqlCacheManager;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.HttpClientThreadHttpUrlConnection;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ResGetRankingMetaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocketFactory;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerCommunicatorTest {
    /**
     * A minimal success body with an empty data array. Every route replies with it, and the cached
     * copy is compared against it.
     */
    static final String BODY = "{\"statusCode\":0,\"statusMessage\":\"\",\"data\":[]}";

    @Test
    public void fallsBackToTheCachedResponseWhenTheServerFailsAfterA200() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        StandInServer.route("/cachetest", exchange -> {
            StandInServer.body(exchange);
            // The first call answers at once. Later calls sleep 1500 ms, past the 500 ms wait set
            // below, so the client stops waiting for them.
            if (calls.incrementAndGet() > 1) {
                try {
                    Thread.sleep(1500); // the server stops answering in time
                } catch (InterruptedException e) {
                    return;
                }
            }
            StandInServer.reply(exchange, 200, BODY);
        });
        ServerCommunicator network = new ServerCommunicator(new AsyncSqlCacheManager(RuntimeEnvironment.getApplication()));
        network.setAsyncWaitTimeout(500);
        String url = "http://127.0.0.1:" + StandInServer.PORT + "/cachetest";
        final Optional<List<RankingMetaInfo>> absent = Optional.absent();
        TypeToken<ResGetRankingMetaInfo> type = new TypeToken<ResGetRankingMetaInfo>() {};
        Predicate<ParsedResponse<List<RankingMetaInfo>>> ignore = p -> true;
        // The listener's predicate accepts every parsed response, so the test checks only what
        // sendRequestAsyncPost returns.
        ResultListener listener = ServerCommunicator.makeListener("t", 1L, "tx", absent, type, new Gson(), true, ignore);

        Response first = network.sendRequestAsyncPost(true, url, "tx1", null, Collections.<String, String>emptyMap(), "{}", listener);
        assertEquals(200L, (long) first.code());
        // Waits up to 2 s (200 × 10 ms) for the first reply to appear in the cache under the same
        // URL, no params and body "{}".
        for (int i = 0; i < 200 && network.getCachedDataWithKeyParams(url, null, "{}").code() != 200L; i++) {
            Thread.sleep(10);
        }

        // The server is reached (calls becomes 2) but answers too late, so the 200 and the body
        // returned must come from the cache.
        Response second = network.sendRequestAsyncPost(true, url, "tx2", null, Collections.<String, String>emptyMap(), "{}", listener);
        assertEquals(2, calls.get());
        assertEquals(200L, (long) second.code());
        assertEquals(BODY, second.httpResData().body().trim());
        final ParsedResponse<?>[] parsed = new ParsedResponse<?>[1];
        // Feeds the cached response to parsingCachedResponse. The predicate captures the parsed
        // value, which must carry data.
        ServerCommunicator.parsingCachedResponse("t", 1L, "tx", absent, type, new Gson(),
                p -> (parsed[0] = p) != null).recv(second);
        assertTrue(parsed[0].data().isPresent());
        // Puts the static wait back to 3000 ms so that later requests are not cut off at 500 ms.
        HttpClient.setAsyncWaitTimeout(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void paramsGoEncodedAndKeyTheCacheByNameAndValue() throws Exception {
        final String[] query = new String[1];
        StandInServer.route("/paramtest", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            StandInServer.reply(exchange, 200, BODY);
        });
        String url = "http://127.0.0.1:" + StandInServer.PORT + "/paramtest";
        // Space, ampersand and equals in a value must be percent-encoded: "a b&c=d" arrives as
        // a%20b%26c%3Dd.
        assertEquals(200L, (long) HttpClient.syncGet(false, url, "tx", ImmutableMap.of("q", "a b&c=d"), null).code());
        assertEquals("q=a%20b%26c%3Dd", query[0]);

        // Keys must differ when only the parameter name differs. They must also differ for {a=12}
        // and {a=1, b=2}, which a key joining only the values would both render as 12.
        assertNotEquals(HttpClient.makeCacheKey(url, ImmutableMap.of("a", "1"), ""),
                HttpClient.makeCacheKey(url, ImmutableMap.of("b", "1"), ""));
        assertNotEquals(HttpClient.makeCacheKey(url, ImmutableMap.of("a", "12"), ""),
                HttpClient.makeCacheKey(url, ImmutableMap.of("a", "1", "b", "2"), ""));
    }

    @Test
    public void anAsyncRequestLogsNoTokenOrRequestId() throws Exception {
        StandInServer.route("/tokentest", exchange -> StandInServer.reply(exchange, 200, BODY));
        ServerCommunicator network = new ServerCommunicator(new AsyncSqlCacheManager(RuntimeEnvironment.getApplication()));
        // DEBUG logging is on only around the request. The finally block sets it back to NONE even
        // if the call throws.
        Log.setLoggingLevel(Log.DEBUG);
        try {
            network.sendRequestAsyncGet(false, "http://127.0.0.1:" + StandInServer.PORT + "/tokentest", "tx",
                    ImmutableMap.of("accessToken", "tok-secret", "requestId", "req-secret"), null, r -> false);
        } finally {
            Log.setLoggingLevel(Log.NONE);
        }
        // No captured log line may contain either header value, since both end in -secret.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("-secret"));
        }
    }

    @Test
    public void anHttpsRequestGoesThroughTheCallersSocketFactory() {
        // Every create method throws with a known message, so seeing that message in the response
        // shows this factory was used.
        SSLSocketFactory factory = new SSLSocketFactory() {
            Socket refuse() throws SocketException {
                throw new SocketException("caller's factory");
            }
            public String[] getDefaultCipherSuites() { return new String[0]; }
            public String[] getSupportedCipherSuites() { return new String[0]; }
            public Socket createSocket() throws SocketException { return refuse(); }
            public Socket createSocket(Socket s, String host, int port, boolean close) throws SocketException { return refuse(); }
            public Socket createSocket(String host, int port) throws SocketException { return refuse(); }
            public Socket createSocket(String host, int port, InetAddress a, int p) throws SocketException { return refuse(); }
            public Socket createSocket(InetAddress host, int port) throws SocketException { return refuse(); }
            public Socket createSocket(InetAddress host, int port, InetAddress a, int p) throws SocketException { return refuse(); }
        };
        // call() is run directly and returns a Response instead of throwing. The factory's message
        // must come back through it.
        Response response = new HttpClientThreadHttpUrlConnection("GET", true, "127.0.0.1:" + StandInServer.PORT + "/tls",
                "tx", Collections.<String, String>emptyMap(), null, null, 1000, 1000, factory).call();
        assertEquals("caller's factory", response.e().getMessage());
    }
}
