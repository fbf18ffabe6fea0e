/*
 * Runs the full Twitter OAuth flow through BQTwitterHelper against TwitterStandIn. The flow is:
 * request token, browser authorization, reading the verifier from the callback URL, access token,
 * then posts with and without media, followed by two error cases. Results come back as native
 * callbacks recorded by Engine and read by position.
 */
package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.StandInServer;
import standin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BQTwitterHelperTest {
    @Test
    public void authorizesAndPostsStatusesThroughTwitter() throws Exception {
        TwitterStandIn.start();
        Engine.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLSurfaceView view = new GLSurfaceView(activity);
        // GLSurfaceView starts its GL thread only when setRenderer is called, so an empty renderer
        // is set before the view is handed to HandlerJava.
        view.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
            public void onSurfaceChanged(GL10 gl, int width, int height) { }
            public void onDrawFrame(GL10 gl) { }
        });
        HandlerJava.initialize(activity, new Handler(Looper.getMainLooper()), view);
        BQTwitterHelper.setConsumerKey("consumer", "consumer-secret");

        BQTwitterHelper.getOAuthRequestToken("bisque://twitter");
        Object[] request = Engine.await("nativegotOAuthRequestToken", 10000);
        // Argument 0 is the authorize URL on the local server, and argument 1 is the request token
        // it carries.
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/oauth/authorize?oauth_token=" + request[1], request[0]);

        BQTwitterHelper.openAuthorizeURL((String) request[0]);
        // openAuthorizeURL does its work through the main looper, so the looper is idled before
        // checking for the browser.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BQTwitterHelper.isExecutingBrowser());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // the authorize page sends the browser back to the callback with the verifier
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are turned off so that the callback URL can be read from the Location header.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        BQTwitterHelper.setVerifier(callback);
        String verifier = BQTwitterHelper.getVerifier();
        assertEquals("bisque://twitter?oauth_token=" + request[1] + "&oauth_verifier=" + verifier, callback);
        BQTwitterHelper.closeAuthorizeURL();
        BQTwitterHelper.gotOAuthVerifier(verifier);
        Engine.await("nativecloseAuthorizeURL", 10000);
        // Closing the authorize page clears the browser flag and reports the close to the engine.
        assertFalse(BQTwitterHelper.isExecutingBrowser());
        assertEquals(verifier, Engine.await("nativegotOAuthVerifier", 10000)[0]);

        // The second and third values of the request-token callback are passed back together with
        // the verifier.
        BQTwitterHelper.getOAuthAccessToken((String) request[1], (String) request[2], verifier);
        Object[] access = Engine.await("nativegotOAuthAccessToken", 10000);
        BQTwitterHelper.setAccessToken((String) access[0], (String) access[1]);
        // Non-ASCII text and an ampersand must reach the server unchanged.
        BQTwitterHelper.updateStatus("hello, 世界 & co");
        Engine.await("nativeupdatedStatus", 10000);
        File media = new File(activity.getFilesDir(), "shot.png");
        // The server reports the media as its byte count, so 1234 zero bytes show up as 1234
        // bytes.
        Files.write(media.toPath(), new byte[1234]);
        BQTwitterHelper.updateStatusWithMedia("with a picture", media.getPath());
        Engine.await("nativeupdatedStatusWithMedia", 10000);
        assertEquals(Arrays.asList("hello, 世界 & co", "with a picture +media 1234 bytes"), TwitterStandIn.statuses);

        BQTwitterHelper.updateStatus("");
        // Arguments are the method name, the HTTP status, the service error code, its message, and
        // false.
        assertArrayEquals(new Object[] {"updateStatus", 403, 170, "Missing required parameter: status.", false},
                Engine.await("nativeonException", 10000));
        // without the access token, a status needs a new authorization
        Engine.clear();
        BQTwitterHelper.refreshAuthorization();
        BQTwitterHelper.updateStatus("again");
        // After refreshAuthorization drops the access token, the post fails with status -1 and no
        // new status is stored.
        assertEquals(-1, Engine.await("nativeonException", 10000)[1]);
        assertEquals(2, TwitterStandIn.statuses.size());
    }
}
