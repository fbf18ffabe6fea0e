package standin;

import jp.co.zenledex.bisque.lib.WebView.BQWebView;
import org.robolectric.shadows.ShadowWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the natives of BQWebView record their calls in Engine. */
@Implements(BQWebView.class)
public class ShadowBQWebView extends ShadowWebView {
    @Implementation
    protected static void nativeCallbackFuncForWebViewDidFailLoadWithError(String error) {
        Engine.record("nativeCallbackFuncForWebViewDidFailLoadWithError", error);
    }

    @Implementation
    protected static void nativeCallbackFuncForWebViewDidFinishLoad(int tag) {
        Engine.record("nativeCallbackFuncForWebViewDidFinishLoad", tag);
    }

    /** The engine lets every page load. */
    @Implementation
    protected static boolean nativeCallbackFuncForWebViewShouldStartLoadWithRequest(String url, int tag) {
        Engine.record("nativeCallbackFuncForWebViewShouldStartLoadWithRequest", url, tag);
        return true;
    }
}
