/*
 * Drives BQWebViewManager, reached through m_instance after a BQGameActivity has been created,
 * started and resumed. Each web view is looked up by tag and checked through its fields and its
 * Robolectric shadow. Each batch of calls is followed by idle(), which runs queued main-looper
 * work, before results are read. Page events are fired through the view's WebViewClient and must
 * show up as Engine callbacks.
 */
package jp.co.zenledex.bisque.lib.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.Collections;

import jp.co.zenledex.bisque.lib.BQGameActivity;
import jp.co.zenledex.bisque.lib.BQTouchDispatcherNotify;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.Engine;

/** In-game web views by tag, as the engine drives them through the game's BQWebViewManager. */
@RunWith(RobolectricTestRunner.class)
public class BQWebViewManagerTest {
    private BQGameActivity activity;
    private BQWebViewManager web;

    @Before
    public void start() {
        Engine.clear();
        activity = Robolectric.buildActivity(BQGameActivity.class).create().start().resume().get();
        // The manager instance exists once the activity has been created.
        web = BQWebViewManager.m_instance;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private BQWebView view(int tag) {
        // Null when no view exists for the tag.
        return web.m_views.get(tag);
    }

    private ShadowWebView shadow(int tag) {
        return shadowOf((android.webkit.WebView) view(tag));
    }

    @Test
    public void addRequestAndChangeAViewByTag() {
        // Tag 7 at x 10 and y 20 with a width of 300. The header name and value arrays are paired
        // by index.
        assertTrue(web.addWebView(7, 10, 20, 300, "https://example.com/notice", new String[] {"X-Player"},
                new String[] {"p1"}, 400, 2, 0, true, "", ""));
        idle();
        assertEquals(activity.m_layout, view(7).getParent());
        assertEquals(20, ((RelativeLayout.LayoutParams) view(7).getLayoutParams()).topMargin);
        assertEquals("https://example.com/notice", shadow(7).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Player", "p1"), shadow(7).getLastAdditionalHttpHeaders());
        assertTrue(view(7).bounces);

        web.requestWebView("https://example.com/help", 7, true, "user", "pass");
        // A request for an unknown tag creates no view, as the null check below shows.
        web.requestWebView("https://example.com/lost", 8, true, "", "");
        web.bouncesWebView(false, 7);
        web.executeJsInWebView("window.close()", 7);
        web.enableWebView(false, 7);
        web.setRectWebView(1, 2, 30, 40, 7);
        web.setOrderWebView(1, 7);
        web.reloadWebView(7);
        web.enableCache(false, 7);
        web.clearCache(7);
        web.enableCookie(false, 7);
        // The touch dispatcher change is applied by tag, reaching view 7's interaction flag.
        BQTouchDispatcherNotify.setUserInteractionEnabled(false, 7);
        idle();
        assertEquals("https://example.com/help", shadow(7).getLastLoadedUrl());
        assertTrue(view(7).auth);
        assertFalse(view(7).bounces);
        assertEquals("window.close()", shadow(7).getLastEvaluatedJavascript());
        assertEquals(View.INVISIBLE, view(7).getVisibility());
        assertEquals(30, view(7).getLayoutParams().width);
        // setOrderWebView is seen through the view's bring-to-front flag.
        assertTrue(view(7).enableBringToFront);
        assertEquals(1, shadow(7).getReloadInvocations());
        assertEquals(WebSettings.LOAD_NO_CACHE, view(7).getSettings().getCacheMode());
        assertTrue(shadow(7).wasClearCacheCalled());
        // Cookies are controlled through the process-wide CookieManager, not per view.
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertFalse(view(7).interaction);
        assertNull(view(8));

        // Keeps the view so that its detachment from the layout can be checked after removal.
        BQWebView shown = view(7);
        web.removeWebView(7);
        idle();
        assertNull(view(7));
        assertNull(shown.getParent());
    }

    @Test
    public void pageEventsReachTheEngine() {
        // Overload without header arrays.
        web.addWebView(3, 0, 0, 100, "https://example.com/a", 100, 0, 1, false, "", "");
        idle();
        WebViewClient client = shadow(3).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view(3), "https://example.com/b"));
        // Returning false lets the view load the URL itself. The engine callback carries the tag
        // as argument 1.
        assertEquals(3, Engine.calls("nativeCallbackFuncForWebViewShouldStartLoadWithRequest").get(0)[1]);
        client.onPageFinished(view(3), "https://example.com/b");
        assertEquals(3, Engine.await("nativeCallbackFuncForWebViewDidFinishLoad", 2000)[0]);
        client.onReceivedError(view(3), -8, "timeout", "https://example.com/c");
        // A load error replaces the page with the error template from the app assets.
        assertEquals("file:///android_asset/" + BQGameActivity.WEBVIEW_ERROR_TEMPLATE, shadow(3).getLastLoadedUrl());
        // The error description combines the text with the code, as in timeout(errorCode -8).
        assertEquals("{\"FailingURL\":\"https:\\/\\/example.com\\/c\",\"ErrorDescription\":\"timeout(errorCode -8)\",\"Tag\":3}",
                Engine.await("nativeCallbackFuncForWebViewDidFailLoadWithError", 2000)[0]);
        // With the template file set to none.html, the error page comes from ERROR_TEMPLATE_CODE
        // loaded as data instead of from an asset URL.
        view(3).ERROR_TEMPLATE_FILE = "none.html";
        client.onReceivedError(view(3), -2, "lookup", "https://example.com/d");
        assertEquals(view(3).ERROR_TEMPLATE_CODE, shadow(3).getLastLoadData().data);
    }
}
