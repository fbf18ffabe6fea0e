/*
 * Creates, configures and removes BQWebView instances inside the activity's RelativeLayout, keyed
 * by an integer tag, for calls that come from the engine. Every add, request and per-view call is
 * posted to m_handler, so all creation, lookup and removal in m_views happens on the UI thread.
 * Per-view calls go through post, which drops the work if the tag has no view when it runs. The
 * overloads differ only in headers versus POST data and share add, request, headers and load. The
 * finish and error callbacks hop to the GL thread before calling the natives.
 */
package jp.co.zenledex.bisque.lib.WebView;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jp.co.zenledex.bisque.lib.BQTouchDispatcher;
import jp.co.zenledex.bisque.lib.HandlerJava;

/**
 * Keeps the in-game BQWebViews by tag in the root layout. The engine's calls are posted to the UI
 * handler; the page events of the views go back to the engine through BQWebView's natives.
 */
public class BQWebViewManager implements BQWebViewDispatcher, BQTouchDispatcher
{
	/**
	 * Holds the manager from the latest initialize; an earlier instance and its views are left as
	 * they were.
	 */
	public static BQWebViewManager m_instance = null;

	public Activity m_activity;
	public Handler m_handler;
	public RelativeLayout m_layout;
	public String m_errorTemplateFile;
	/**
	 * Tag to view; read and written only in Runnables on m_handler or in setUserInteractionEnabled
	 * on the UI thread, since SparseArray is not thread-safe.
	 */
	public SparseArray<BQWebView> m_views = new SparseArray<BQWebView>();

	/**
	 * Replaces any earlier instance. errorTemplateFile is an asset shown when a page fails ("" for none).
	 */
	public static BQWebViewManager initialize(Activity activity, Handler handler, RelativeLayout layout, String errorTemplateFile) {
		m_instance = new BQWebViewManager();
		m_instance.m_activity = activity;
		m_instance.m_handler = handler;
		m_instance.m_layout = layout;
		m_instance.m_errorTemplateFile = errorTemplateFile;
		return m_instance;
	}

	/** Runs the task on the UI thread with the view of that tag; an unknown tag does nothing. */
	private void post(final int tag, final ViewTask task) {
		// The tag is looked up when the Runnable runs, not when it is posted, so an add posted
		// earlier on the same handler has already finished.
		m_handler.post(new Runnable() {
			public void run() {
				BQWebView view = m_views.get(tag);
				if (view != null) {
					task.run(view);
				}
			}
		});
	}

	private interface ViewTask {
		void run(BQWebView view);
	}

	private static Map<String, String> headers(String[] key, String[] val) {
		Map<String, String> map = new HashMap<String, String>();
		// Pairs key[i] with val[i] up to the shorter array; a null array gives an empty map, and a
		// repeated key keeps its last value. Example: keys {A, B} and vals {1} give {A=1}.
		for (int i = 0; key != null && val != null && i < Math.min(key.length, val.length); i++) {
			map.put(key[i], val[i]);
		}
		return map;
	}

	/** Loads url with the key/val pairs as request headers, or posts data to it when data is not null. */
	private static void load(BQWebView view, String url, Map<String, String> headers, String data) {
		if (data != null) {
			view.postUrl(url, data.getBytes(StandardCharsets.UTF_8));
		} else {
			view.loadUrl(url, headers);
		}
	}

	private static void setAuth(BQWebView view, String username, String password) {
		// Authentication is switched on only for a non-empty username; a null or "" username
		// passes false.
		view.setAuthInfo(username != null && username.length() > 0, username, password);
	}

	private boolean add(final int tag, final int x, final int y, final int height, final String url,
			final Map<String, String> headers, final String data, final int width, final int bounces,
			final int memorycache, final boolean semitrans, final String username, final String userpassword) {
		// Returns true as soon as the work is posted; the view is built later on the UI thread, so
		// a failure there does not reach the caller.
		m_handler.post(new Runnable() {
			public void run() {
				// Any view already under this tag is removed and destroyed first, so adding a tag
				// again replaces it instead of leaving an unreachable view in the layout.
				removeView(tag);
				BQWebView view = new BQWebView(m_activity, BQWebViewManager.this, m_errorTemplateFile);
				view.tag = tag;
				if (bounces == view.BQ_WEBVIEW_BOUNCES_ON) {
					view.bouncesOn();
				} else {
					view.bouncesOff();
				}
				// A memorycache of 0 disables the HTTP cache; any other value uses the default
				// mode.
				view.getSettings().setCacheMode(memorycache != 0 ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
				if (semitrans) {
					view.setBackgroundColor(Color.TRANSPARENT);
				}
				setAuth(view, username, userpassword);
				m_views.put(tag, view);
				m_layout.addView(view, params(x, y, width, height));
				load(view, url, headers, data);
			}
		});
		return true;
	}

	private static RelativeLayout.LayoutParams params(int x, int y, int width, int height) {
		// width and height go straight into LayoutParams, so MATCH_PARENT and WRAP_CONTENT work. x
		// and y become margins from the layout's top-left: (10, 20) places the view 10 px right
		// and 20 px down.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		return params;
	}

	private void removeView(int tag) {
		BQWebView view = m_views.get(tag);
		if (view != null) {
			// The view is detached from the map and layout before destroy, since a WebView must
			// leave the view hierarchy before it is destroyed.
			m_views.remove(tag);
			m_layout.removeView(view);
			view.destroy();
		}
	}

	@Override
	public boolean addWebView(int tag, int x, int y, int height, String url, String[] key, String[] val, int width, int bounces, int memorycache, boolean semitrans, String username, String userpassword) {
		return add(tag, x, y, height, url, headers(key, val), null, width, bounces, memorycache, semitrans, username, userpassword);
	}

	@Override
	public boolean addWebView(int tag, int x, int y, int height, String url, int width, int bounces, int memorycache, boolean semitrans, String username, String userpassword) {
		return add(tag, x, y, height, url, headers(null, null), null, width, bounces, memorycache, semitrans, username, userpassword);
	}

	@Override
	public boolean addWebView(int tag, int x, int y, int height, String url, String data, int width, int bounces, int memorycache, boolean semitrans, String username, String userpassword) {
		return add(tag, x, y, height, url, null, data, width, bounces, memorycache, semitrans, username, userpassword);
	}

	private void request(final String url, final Map<String, String> headers, final String data, int tag,
			final boolean memory, final String username, final String password) {
		// Unlike add, this reuses the existing view and only resets its cache mode and credentials
		// before loading; an unknown tag drops the request.
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				view.getSettings().setCacheMode(memory ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
				setAuth(view, username, password);
				load(view, url, headers, data);
			}
		});
	}

	@Override
	public void requestWebView(String url, String[] key, String[] val, int tag, boolean memory, String username, String password) {
		request(url, headers(key, val), null, tag, memory, username, password);
	}

	@Override
	public void requestWebView(String url, int tag, boolean memory, String username, String password) {
		request(url, headers(null, null), null, tag, memory, username, password);
	}

	@Override
	public void requestWebView(String url, String data, int tag, boolean memory, String username, String password) {
		request(url, null, data, tag, memory, username, password);
	}

	@Override
	public void bouncesWebView(final boolean bounces, int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				if (bounces) {
					view.bouncesOn();
				} else {
					view.bouncesOff();
				}
			}
		});
	}

	@Override
	public void removeWebView(final int tag) {
		m_handler.post(new Runnable() {
			public void run() {
				removeView(tag);
			}
		});
	}

	@Override
	public void executeJsInWebView(final String name, int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				view.evaluateJavascript(name, null);
			}
		});
	}

	@Override
	public void enableWebView(final boolean flag, int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				view.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	@Override
	public void setRectWebView(final int x, final int y, final int width, final int height, int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				view.setLayoutParams(params(x, y, width, height));
			}
		});
	}

	/** A positive order brings the view in front of the game's other views. */
	@Override
	public void setOrderWebView(final int order, int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				// Zero and negative orders both pass false.
				view.enableBringToFront(order > 0);
			}
		});
	}

	@Override
	public void reloadWebView(int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				view.reload();
			}
		});
	}

	@Override
	public void clearCookie(int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				// CookieManager is shared by every WebView in the app, so this clears cookies for
				// all of them; the tag only decides whether the call runs at all.
				CookieManager.getInstance().removeAllCookies(null);
			}
		});
	}

	@Override
	public void enableCookie(final boolean flag, int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				CookieManager.getInstance().setAcceptCookie(flag);
			}
		});
	}

	@Override
	public void clearCache(int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				// true also deletes cached files on disk; the WebView cache belongs to the whole
				// app, not to this view.
				view.clearCache(true);
			}
		});
	}

	@Override
	public void enableCache(final boolean flag, int tag) {
		post(tag, new ViewTask() {
			public void run(BQWebView view) {
				view.getSettings().setCacheMode(flag ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
			}
		});
	}

	/** Called by BQTouchDispatcherNotify on the UI thread. */
	@Override
	public void setUserInteractionEnabled(boolean enabled, int tag) {
		BQWebView view = m_views.get(tag);
		if (view != null) {
			view.setInteraction(enabled);
		}
	}

	@Override
	public void callbackForWebViewDidFinishLoad(final int tag) {
		// HandlerJava.m_instance is set by HandlerJava.initialize, which BQGameActivity calls
		// before this manager exists; the native runs on the GL thread alongside the engine.
		HandlerJava.m_instance.runOnGLThread(new Runnable() {
			public void run() {
				BQWebView.nativeCallbackFuncForWebViewDidFinishLoad(tag);
			}
		});
	}

	/**
	 * The engine answers whether the page should load; true here stops the WebView loading it, so
	 * the answer is turned round.
	 */
	@Override
	public boolean callbackForWebViewShouldStartLoadWithRequest(String url, int tag) {
		// The view waits on this answer, so unlike the callbacks around it the native is called on
		// the calling thread, not posted to the GL thread. Example: if the engine answers true
		// (load it), this returns false.
		return !BQWebView.nativeCallbackFuncForWebViewShouldStartLoadWithRequest(url, tag);
	}

	@Override
	public void callbackForWebViewDidFailLoadWithError(final String error) {
		HandlerJava.m_instance.runOnGLThread(new Runnable() {
			public void run() {
				BQWebView.nativeCallbackFuncForWebViewDidFailLoadWithError(error);
			}
		});
	}
}
