/*
 * WebView subclass that reports load events for one tagged view to a BQWebViewDispatcher. It adds
 * vertical-only overscroll, touch hit-testing against its own frame, optional HTTP auth and an
 * error page. initDispatcher, run by both constructors, enables JavaScript, turns off caching and
 * installs a WebViewClient whose callbacks send the tag field. overScrollBy and onOverScrolled
 * share old_scrollY, count and scrollHeightMax; resetOverScroll uses them to snap the content back
 * into range when a touch is refused. Setters change flags that these callbacks read later.
 */
package jp.co.zenledex.bisque.lib.WebView;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BQWebView extends WebView {
	/**
	 * This layout constructor runs only initDispatcher, so local storage and zoom keep WebView
	 * defaults and ERROR_TEMPLATE_FILE stays empty, meaning load errors show no page.
	 */
	public BQWebView(Context context, AttributeSet attrs, BQWebViewDispatcher dispatcher) {
		super(context, attrs);

		this.initDispatcher(dispatcher);
	}

	/**
	 * Static, so each view built with the three-argument constructor overwrites it with that
	 * view's context.
	 */
	public static Context wcontext;
	public int old_scrollY;
	public int scrollHeightMax;
	public int count;
	/**
	 * Read at callback time, so changing it later retags all following dispatcher callbacks.
	 */
	public int tag = 0;
	public boolean bounces;
	public boolean interaction = true;
	public final String TAG = "BQWebView";
	public boolean move = false;
	public boolean onwv = false;

	// is enableBackKey
	public boolean enableBackKey = false;
	// is enableBringToFront
	public boolean enableBringToFront = false;
	// is authentication 
	public boolean auth = false;
	// authentication user name
	public String authusername = "";
	// authentication pass word
	public String authpassword = "";
	public final int BQ_WEBVIEW_BOUNCES_OSDEFAULT = 0;
	public final int BQ_WEBVIEW_BOUNCES_OFF = 1;
	public final int BQ_WEBVIEW_BOUNCES_ON = 2;
	public final String ERROR_TEMPLATE_PATH = "file:///android_asset/";
	public final String ERROR_TEMPLATE_CODE = "<html><body style='background: black;'><p style='color: red;'>Unable to load webview error template file.</p></body></html>";
	public String ERROR_TEMPLATE_FILE = "";
	public final String META_DATA_KEY_ENABLE_WEBVIEW_ZOOM = "jp.co.zenledex.bisque.enable.webview.zoom";

	// CallBackのインターフェース宣言
	public BQWebViewDispatcher dispatcher;

	public BQWebView(Context context, BQWebViewDispatcher dispatcher, String errorTemplateFile) {
		super(context);
		BQWebView.wcontext = context;

		this.initDispatcher(dispatcher);

		this.old_scrollY = 0;
		this.count = 0;
		this.bounces = false;
		this.setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
		this.scrollHeightMax = this.getContentHeight();
		this.ERROR_TEMPLATE_FILE = errorTemplateFile;
		
		// HTML5 LocalStorage使用
		String databasePath = context.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
		// DOM storage is kept in an app-private directory named localstorage under the
		// application's data dir.
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setDatabasePath(databasePath);

		// Zoom stays off unless the build is debuggable and the manifest meta-data holds the key;
		// then its boolean decides. Release builds ignore the key, and a NameNotFoundException
		// leaves zoom off.
		boolean isBuiltInZoomControlsEnabled = false;
        try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// デバッグ可能なビルド
				if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
					// メタデータで指定されている場合はその値を使用
					if (appInfo.metaData != null && appInfo.metaData.containsKey(META_DATA_KEY_ENABLE_WEBVIEW_ZOOM)) {
						isBuiltInZoomControlsEnabled = appInfo.metaData.getBoolean(META_DATA_KEY_ENABLE_WEBVIEW_ZOOM);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		this.getSettings().setBuiltInZoomControls(isBuiltInZoomControlsEnabled);
	}

	public static native void nativeCallbackFuncForWebViewDidFailLoadWithError(String error);

	public static native void nativeCallbackFuncForWebViewDidFinishLoad(int tag);

	public static native boolean nativeCallbackFuncForWebViewShouldStartLoadWithRequest(String url, int tag);

	public void initDispatcher(BQWebViewDispatcher dispatcher) {
		this.dispatcher = dispatcher;

		// JavaScript on, no caching and a black background apply to views from both constructors.
		this.getSettings().setJavaScriptEnabled(true);
		this.setVerticalScrollbarOverlay(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		this.setBackgroundColor(Color.BLACK);

		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true stops the WebView from loading the URL itself and false lets it
				// load, so the dispatcher decides for every navigation.
				return BQWebView.this.dispatcher.callbackForWebViewShouldStartLoadWithRequest(
					url, tag);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,String host,String realm)
			{
				// Credentials are sent only after setAuthInfo has enabled auth; else the request
				// is cancelled so the load ends.
				if(auth) handler.proceed(authusername,authpassword);
				else handler.cancel();
			}
			@Override
			public void onPageFinished(WebView  view, String url)
			{
				// Focus is requested before the dispatcher is told, so the finished page can take
				// key input.
				requestFocus(View.FOCUS_DOWN);
				
				BQWebView.this.dispatcher.callbackForWebViewDidFinishLoad(tag);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
			    // An empty template name shows no error page, only the callback. The built-in HTML
			    // is used when the template is not among the assets.
			    if(!"".equals(ERROR_TEMPLATE_FILE)) {
			        if (hasAsset(view.getContext(), ERROR_TEMPLATE_FILE)) {
			            view.loadUrl(ERROR_TEMPLATE_PATH + ERROR_TEMPLATE_FILE);
			        }
			        else {
			            view.loadData(ERROR_TEMPLATE_CODE, "text/html", null);
			        }
			    }
			    
                // Payload example: description "timeout" with code -8 on the view of tag 3 gives
                // {"FailingURL":...,"ErrorDescription":"timeout(errorCode -8)","Tag":3}. A failed
                // put leaves that key out.
                JSONObject errorInfo = new JSONObject();
                try {
                    errorInfo.put("FailingURL", failingUrl);
                    errorInfo.put("ErrorDescription", description + "(errorCode " + errorCode + ")");
                    errorInfo.put("Tag", tag);
                } catch (JSONException e) {
                }
                view.goForward();
                BQWebView.this.dispatcher.callbackForWebViewDidFailLoadWithError(errorInfo.toString());
            }
		});
	}

	/**
	 * The asset is opened and closed only as a presence test; any IOException counts as missing.
	 */
	private static boolean hasAsset(Context context, String file) {
		try {
			context.getAssets().open(file).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onOverScrolled(int scrollx, int scrolly, boolean clampedX,
			boolean clampedY) {
		// 必要なタイミングでオーバースクロール領域を指定

		// 仮の値
		int overscrollDistance = 0;

		// Positions above the top are negative here. The band is 15% of the view height, so a
		// height of 800 gives 120; with bounces off it is 0.
		if (this.bounces) {
			// スクロール領域の高さの15%をオーバースクロール領域とする
			overscrollDistance = (int) ((double) this.getHeight() * 0.15);
		} else {
			this.count = 0;
		}

		if (((this.old_scrollY <= -overscrollDistance) && (scrolly > -overscrollDistance))) {
			if (this.count >= 3) {
				int dummy = 0;
			}
		}
		this.old_scrollY = scrolly;

		// count tracks consecutive calls at or past the band. With bounces off the band is 0, so
		// scrolly 0 still counts because 0 <= -0.
		if (scrolly <= -overscrollDistance) {
			++this.count;
		} else {
			this.count = 0;
		}

		super.onOverScrolled(scrollx, scrolly, clampedX, clampedY);
	}

	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Saved so resetOverScroll knows the lower limit to snap back to.
		this.scrollHeightMax = scrollRangeY;

		int max = 0;
		if (this.bounces) {
			max = (int) ((double) this.getHeight() * 0.15);
		}

		// Zero horizontal delta, range and limit keep the view from ever scrolling sideways;
		// vertical overscroll is capped at max, which is 0 with bounces off.
		return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY, 0,
				max, isTouchEvent);
	}

	public void resetOverScroll() {
		int max = this.scrollHeightMax;
		int old_scroll_y = this.old_scrollY;
		// Clamps into [0, scrollHeightMax]: with max 500, -40 snaps to 0, 530 snaps to 500, and
		// 200 triggers no call.
		if (old_scroll_y < 0) {
			this.old_scrollY = 0;
			super.onOverScrolled(0, 0, false, false);
		} else if (old_scroll_y > max) {
			this.old_scrollY = max;
			super.onOverScrolled(0, max, false, false);
		}
		
	}

	// key down
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back and Menu are reported unhandled, so the WebView does not consume them and dispatch
		// goes on to other handlers.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			return false;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}
	// key up
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		if(keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU){
			return false;
		}
		return super.onKeyUp(keyCode, keyEvent);
	}

	// backkey enable
	public void backKeyEnable() {
		enableBackKey = true;
	}

	// backkey disable
	public void backKeyDisable() {
		enableBackKey = false;
	}

	// set authentication 
	public void setAuthInfo(boolean authFlag,String username,String password) {
	  // Turning auth off keeps the old credentials, but onReceivedHttpAuthRequest stops sending
	  // them because it checks auth first.
	  auth = authFlag;	
	  if(auth){
	   authusername = username;
	   authpassword = password;
	  }
	}

	//set interaction
	public void setInteraction(boolean flag){
		this.interaction = flag;
	}

	//set bring to front
	public void enableBringToFront(boolean flag) {
		this.enableBringToFront = flag;
		// Besides raising the view among its siblings, the flag makes onTouchEvent test in local
		// coordinates; clearing it does not lower the view again.
		if (this.enableBringToFront) {
			this.bringToFront();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float nx = event.getX();
		float ny = event.getY();
		final int width  = this.getRight() - this.getLeft();
		final int height = this.getBottom() - this.getTop();

		// Without bring-to-front, the event point is compared with the frame in parent
		// coordinates; with it, with 0..width and 0..height. Example: a frame with left 100, top
		// 50 and size 300x200 accepts (130,80) in the first mode.
		if ((!this.enableBringToFront && (
				nx >= this.getLeft()  && nx <= this.getRight() &&
				ny >= this.getTop() && ny <= this.getBottom()  )) ||
			( this.enableBringToFront && (
				nx >= 0.0f  && nx <= width  &&
				ny >= 0.0f  && ny <= height )))
		{
			// A gesture that did not begin with ACTION_DOWN inside the frame is refused, and any
			// overscroll is snapped back.
			if ((!this.onwv) && ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN)) {
				this.resetOverScroll();
				return false;
			}
			this.onwv = true;
			if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_MOVE) {
				this.move = false;
			} else {
				this.move = true;
			}
		} else if ((this.move)  ) {
			if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_MOVE) {
				this.move = false;
				this.onwv = false;
			} else {
				this.move = true;
			}
		} else {
			this.onwv = false;
			this.resetOverScroll();
			return false;
		}

		if (!this.enableBringToFront) {
			// Shifts parent coordinates to local ones: (130,80) becomes (30,30) for the frame
			// above.
			nx -= this.getLeft();
			ny -= this.getTop();
		}
		event.setLocation(nx, ny);

		// With interaction off, the tracking above still updates, but the WebView neither scrolls
		// nor clicks, and the event is reported unhandled.
		if (interaction) {
			return super.onTouchEvent(event);
		}

		return false;
	}

	//bounces off
	public void bouncesOff() {
		this.bounces = false;
	}

	//bounces on
	public void bouncesOn() {
		this.bounces = true;
	}
}
