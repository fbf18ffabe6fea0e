/*
 * Drives BQGrowthyHelper against CollectorStandIn and checks what each call sends to which
 * collector path. The calls covered are session start and stop, each event kind with its flush,
 * the profile send, a retry after a failed send, and offline storage followed by a bulk upload.
 * setUp clears both singletons and the collector, writes one expired day directory, then
 * initializes the helper and logs in as u1, so every test starts from a fresh logged-in helper.
 * Request bodies are read back through CollectorStandIn.await, which waits up to a timeout for a
 * given count of requests at a path.
 */
package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.common.android.growthy.httpclient.HttpClient;
import com.linecorp.common.android.growthy.httpclient.HttpClientThreadHttpUrlConnection;
import com.linecorp.game.commons.android.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.CollectorStandIn;

@RunWith(RobolectricTestRunner.class)
public class BQGrowthyHelperTest {
    private Activity activity;
    /**
     * Day directory that setUp fills with one file. The offline test checks that this directory is
     * deleted and uses its parent to find newly stored days.
     */
    private File expired;

    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared so that initialize builds new instances instead of carrying
        // state over from an earlier test.
        GrowthyManager.sInstance = null;
        BQGrowthyHelper.instance = null;
        CollectorStandIn.clear();
        CollectorStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BQJNIHelper.setContext(activity);
        // Stored events of a day more than 7 days ago: expired, never to be sent.
        expired = new File(activity.getFilesDir(), ".growthy/inbox/2000-01-01");
        expired.mkdirs();
        try (FileWriter out = new FileWriter(new File(expired, "1.bin"))) {
            out.write("stale");
        }
        // initialize comes before login. The user id u1 set here later shows up in the new-account
        // user agent and as the helper's own mid in the present events.
        BQGrowthyHelper.initialize();
        BQGrowthyHelper.login("u1", GrowthyManager.LoginType.LINE_LOGIN.getValue());
    }

    /**
     * Waits up to 5000 ms for one request at the path and returns its body. Later requests at the
     * same path need await with a higher count, as the tests below use.
     */
    private static String body(String path) {
        return CollectorStandIn.await(path, 1, 5000).body;
    }

    @Test
    public void startSendsSessionAndReferrersAndStopSendsPlayTime() {
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        // The referrer broadcast is delivered through the main looper, so idling it lets a
        // receiver registered for that action run before start.
        ShadowLooper.idleMainLooper();
        // The trid and trtype query values of this URI come back as trackId and type in the launch
        // event.
        GrowthyManager.saveLaunchUri(activity, Uri.parse("bisque://open?trid=t1&trtype=push"));

        BQGrowthyHelper.start();
        CollectorStandIn.await("/v2/common/heartbeat", 1, 5000);
        assertTrue(CollectorStandIn.await("/v2/common/new-account", 1, 5000).ua.contains(";u1;"));
        // The first session has no earlier stop, so its return time is 0.
        assertEquals("{\"returnTime\":0}", body("/v2/common/time/return"));
        assertEquals("{\"type\":\"push\",\"trackId\":\"t1\"}", body("/v2/event/launch"));
        assertEquals("{\"referrer\":\"utm_source=ad\"}", body("/v2/event/install"));

        // Moving the stored play start 5 seconds back makes stop report playTime 5 without the
        // test having to wait.
        GrowthyManager.getInstance().mContext.getPlayStartTime().add(Calendar.SECOND, -5);
        BQGrowthyHelper.stop();
        assertEquals("{\"playTime\":5}", body("/v2/common/time/play"));

        // The next session reports the minutes since the stop (at least 1); the account and the
        // referrers were sent, so they are not sent again.
        BQGrowthyHelper.start();
        assertEquals("{\"returnTime\":1}", CollectorStandIn.await("/v2/common/time/return", 2, 5000).body);
        // Waiting for the second ad-track request ties the count checks below to after the second
        // start has sent its requests.
        CollectorStandIn.await("/v2/common/ad-track", 2, 5000);
        assertEquals(1, CollectorStandIn.received("/v2/common/new-account").size());
        assertEquals(1, CollectorStandIn.received("/v2/event/install").size());
        assertEquals(1, CollectorStandIn.received("/v2/event/launch").size());

        // A start before a login (no user id) sends no new account and keeps the return time.
        BQGrowthyHelper.stop();
        // An empty user id with the BEFORE_LOGIN type stands for a player who has not logged in.
        BQGrowthyHelper.login("", GrowthyManager.LoginType.BEFORE_LOGIN.getValue());
        BQGrowthyHelper.start();
        assertEquals("{\"returnTime\":1}", CollectorStandIn.await("/v2/common/time/return", 3, 5000).body);
        assertEquals(1, CollectorStandIn.received("/v2/common/new-account").size());
    }

    @Test
    public void eachEventKindArrivesDecodedWithItsFlush() {
        // Raised so that the scan of ShadowLog at the end of this test has log output to check.
        GrowthyManager.setLogLevel("HIGH");
        // Malformed params JSON and an empty event name are both dropped, so the flush delivers
        // only the buy event.
        BQGrowthyHelper.trackCustomEvent("broken", "{\"gold\":");
        BQGrowthyHelper.trackCustomEvent("", "{\"gold\":1}");
        BQGrowthyHelper.trackCustomEvent("buy", "{\"gold\":3}");
        BQGrowthyHelper.flushCustomEvents();
        assertEquals("[{\"eventName\":\"buy\",\"params\":{\"gold\":3}}]", body("/v2/event"));

        BQGrowthyHelper.trackSequentialEvent("stage", "clear");
        BQGrowthyHelper.flushSequentialEvents();
        // A sequential event carries userState 0 and an empty extra object when nothing else is
        // given.
        assertEquals("[{\"seqName\":\"stage\",\"seqValue\":\"clear\",\"userState\":0,\"extra\":{}}]",
                body("/v2/event/sequence"));

        BQGrowthyHelper.trackPresentSentEvent("u2", "p1", "gift");
        BQGrowthyHelper.flushPresentSentEvents();
        // For a sent present, fromMid is the logged-in u1 and type is 1.
        assertEquals("[{\"fromMid\":\"u1\",\"toMid\":\"u2\",\"type\":1,\"content\":\"p1\",\"tag\":\"gift\"}]",
                body("/v2/event/present/send"));

        BQGrowthyHelper.trackPresentReceivedEventFromAdmin("p2", "bonus");
        BQGrowthyHelper.trackPresentReceivedEventFromUser("u3", "p3", "thanks");
        BQGrowthyHelper.flushPresentReceivedEvents();
        // Admin presents get fromMid admin and type 0, while user presents get type 1. Both are
        // addressed to u1 and arrive in one array, in the order they were tracked.
        assertEquals("[{\"fromMid\":\"admin\",\"toMid\":\"u1\",\"type\":0,\"content\":\"p2\",\"tag\":\"bonus\"},"
                + "{\"fromMid\":\"u3\",\"toMid\":\"u1\",\"type\":1,\"content\":\"p3\",\"tag\":\"thanks\"}]",
                body("/v2/event/present/receive"));

        BQGrowthyHelper.sendProfile("{\"level\":7}", true);
        // The true flag shows up in the request path as the update query.
        assertEquals("{\"level\":7}", body("/v2/profile?update"));

        // Null params are sent as an empty object.
        BQGrowthyHelper.trackCustomEvent("sell", null);
        BQGrowthyHelper.trackSequentialEvent("stage", "fail");
        // flushAllEvents flushes the custom and sequential queues together, so each path receives
        // its second request.
        BQGrowthyHelper.flushAllEvents();
        assertEquals("[{\"eventName\":\"sell\",\"params\":{}}]", CollectorStandIn.await("/v2/event", 2, 5000).body);
        CollectorStandIn.await("/v2/event/sequence", 2, 5000);
        Log.setLoggingLevel(Log.NONE);
        // The key made from the app id "bisque" stays out of the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("bisquebisquebisq"));
        }
    }

    @Test
    public void requestsKeepTheirUrlAndTheCallersSocketFactory() {
        // A full http URL reaches the collector at the same path, which shows the URL is kept as
        // given.
        HttpClient.aSyncPost(false, "http://127.0.0.1:18931/v2/profile", new HashMap<String, String>(), null, "",
                (in, code, e) -> { });
        CollectorStandIn.await("/v2/profile", 1, 5000);

        // Every method of this factory throws an IOException with the message mine. Seeing that
        // message as the request's error proves the connection used this factory.
        SSLSocketFactory mine = new SSLSocketFactory() {
            public String[] getDefaultCipherSuites() { return new String[0]; }
            public String[] getSupportedCipherSuites() { return new String[0]; }
            public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException { throw new IOException("mine"); }
            public Socket createSocket(String host, int port) throws IOException { throw new IOException("mine"); }
            public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { throw new IOException("mine"); }
            public Socket createSocket(InetAddress host, int port) throws IOException { throw new IOException("mine"); }
            public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { throw new IOException("mine"); }
        };
        Exception[] got = new Exception[1];
        // run is called on the test thread, so the callback has already stored the exception when
        // the assertion below runs.
        new HttpClientThreadHttpUrlConnection("GET", true, "127.0.0.1:18931/v2/profile", null, null, null,
                (in, code, e) -> got[0] = e, 2000, 2000, mine).run();
        assertEquals("mine", got[0].getMessage());
    }

    @Test
    public void aFailedSendIsRetried() {
        // With the collector answering 500, the first delivery fails. A second request with the
        // same body must arrive within 8 seconds.
        CollectorStandIn.answer(500);
        BQGrowthyHelper.trackCustomEvent("buy", "{}");
        BQGrowthyHelper.flushCustomEvents();
        CollectorStandIn.await("/v2/event", 1, 5000);
        assertEquals("[{\"eventName\":\"buy\",\"params\":{}}]", CollectorStandIn.await("/v2/event", 2, 8000).body);
    }

    @Test
    public void offlineModeStoresFilesAndSendsThemInBulkWhenOnline() throws Exception {
        // In offline mode, start, track and stop are stored in a new day directory instead of
        // being sent.
        GrowthyManager.getInstance().setOfflineMode(true);
        BQGrowthyHelper.start();
        BQGrowthyHelper.trackCustomEvent("buy", "{\"gold\":3}");
        BQGrowthyHelper.stop();
        File[] stored = {};
        // Polls for up to 5 seconds for a non-empty day directory other than the expired one,
        // because storing happens asynchronously.
        for (long end = System.currentTimeMillis() + 5000; stored.length == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            File[] days = expired.getParentFile().listFiles(day -> !day.equals(expired) && day.list().length > 0);
            stored = days == null ? stored : days;
        }
        assertEquals(1, stored.length);

        BQGrowthyHelper.start();
        GrowthyManager.getInstance().setOfflineMode(false);
        // The stored records go out in one bulk request once offline mode is turned off after a
        // start. The expected 6 lines include the buy event and the play time.
        String bulk = body("/offline/bulk");
        assertEquals(bulk, 6, bulk.split("\n").length);
        // No open file descriptor of this process may still point into the .growthy directory
        // after the bulk send.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.exists() && Files.readSymbolicLink(fd.toPath()).toString().contains(".growthy"));
        }
        // Each bulk line is a kind, a number and the JSON body, separated by tabs.
        assertTrue(bulk, bulk.matches("(?s)(.*\n)?event\t\\d+\t\\{\"eventName\":\"buy\",\"params\":\\{\"gold\":3}}\n.*"));
        // Stop came right after start, so the stored play time is 0.
        assertTrue(bulk, bulk.matches("(?s)(.*\n)?playtime\t\\d+\t\\{\"playTime\":0}(\n.*)?"));
        // The expired day is deleted rather than sent.
        assertFalse(expired.exists());
    }
}
