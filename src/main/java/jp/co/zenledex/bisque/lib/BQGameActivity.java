/*
 * Builds the screen as a RelativeLayout holding a full-size GLSurfaceView drawn by
 * Cocos2dxRenderer. It then hands the activity, one main-looper Handler and that layout to the
 * game's helper, manager and dispatcher classes, so work they post runs on the UI thread. It also
 * registers two broadcast receivers, reads lgcore.properties and initializes the platform helpers
 * with it. The lifecycle callbacks pass resume, pause, destroy, activity results and permission
 * results on to those helpers.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxRenderer;

import com.linecorp.common.android.growthy.GrowthyManager;

import jp.co.zenledex.bisque.lib.WebView.BQWebViewManager;

/**
 * The game's main Activity: a root layout holding the engine's GLSurfaceView, and the game layer's
 * classes set up on it.
 */
public class BQGameActivity extends Activity implements IndependenceHandler {
	/**
	 * Asset file name handed to BQWebViewManager.initialize, which passes it to each BQWebView it
	 * creates.
	 */
	public static final String WEBVIEW_ERROR_TEMPLATE = "bqwebview_error.html";
	/** The LINE platform's settings: app id, sender id, secret and the servers (LGCore reads them too). */
	public static final String LINE_SETTINGS = "lgcore.properties";
	/**
	 * Only broadcasts carrying exactly this action reach m_backgroundTaskReceiver, and because
	 * that receiver is registered as not exported they must come from within the app.
	 */
	public static final String ACTION_BGTASK = "jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK";

	public RelativeLayout m_layout;
	public GLSurfaceView m_surfaceView;
	/**
	 * Main-looper handler shared by every manager and dispatcher set up in onCreate, so anything
	 * they post runs on the UI thread.
	 */
	public Handler m_handler;
	public SoundStateReceiver m_soundStateReceiver = new SoundStateReceiver();
	public DRBackgroundTaskReceiver m_backgroundTaskReceiver = new DRBackgroundTaskReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_handler = new Handler(Looper.getMainLooper());
		m_layout = new RelativeLayout(this);
		m_surfaceView = new GLSurfaceView(this);
		m_surfaceView.setRenderer(new Cocos2dxRenderer());
		m_layout.addView(m_surfaceView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(m_layout);

		BQJNIHelper.setContext(this);
		BQJNIHelper.initNativeContext(this);
		HandlerJava.initialize(this, m_handler, m_surfaceView);
		BQAppPlatformManager.setContext(this);
		BQPermissionHelper.getInstance().initialize(this);
		DRToastManager.initialize(this, m_handler);
		DRMoviePlayerManager.initialize(this, m_handler, m_layout);

		// Each Notify class takes its implementation plus m_handler; BQWebViewManager doubles as
		// the touch dispatcher because it implements BQTouchDispatcher and finds its views by tag.
		BQUrlSchemeDispatcherNotify.setDispatcher(new BQUrlScheme(this), m_handler);
		BQSleepSettingDispatcherNotify.setDispatcher(new BQSleepSetting(this), m_handler);
		BQClipboardDispatcherNotify.setDispatcher(new BQClipboard(this), m_handler);
		BQUpdateDispatcherNotify.setDispatcher(new BQUpdate(this), m_handler);
		BQTouchDispatcherNotify.setDispatcher(
				BQWebViewManager.initialize(this, m_handler, m_layout, WEBVIEW_ERROR_TEMPLATE), m_handler);
		// Fonts are loaded from the APK assets by file name, and createFromAsset throws if the
		// file is not there.
		BQTypefaces.registImplement(new BQTypefaces.Implement() {
			@Override
			public Typeface getTypeface(String file) {
				return Typeface.createFromAsset(getAssets(), file);
			}
		});
		IndependenceCrasher.init(this);

		IntentFilter sound = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		sound.addAction("android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(m_soundStateReceiver, sound, RECEIVER_EXPORTED);
		registerReceiver(m_backgroundTaskReceiver, new IntentFilter(ACTION_BGTASK), RECEIVER_NOT_EXPORTED);

		GrowthyManager.saveLaunchUri(this, getIntent().getData());
		BQGrowthyHelper.initialize();
		Properties line = new Properties();
		// A missing or unreadable asset is only logged: the Properties stay empty, so getProperty
		// below returns null for all three keys.
		try (InputStream in = getAssets().open(LINE_SETTINGS)) {
			line.load(in);
		} catch (IOException e) {
			android.util.Log.e("BQGameActivity", "no " + LINE_SETTINGS, e);
		}
		BQLineHelper.initialize(line.getProperty("appId"), line.getProperty("senderId"), line.getProperty("secret"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_surfaceView.onResume();
		DRMoviePlayerManager.onResume();
		BQLineHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		DRMoviePlayerManager.onSuspend();
		m_surfaceView.onPause();
		BQLineHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Each receiver was registered once in onCreate; unregistering one that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(m_soundStateReceiver);
		unregisterReceiver(m_backgroundTaskReceiver);
		BQLineHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BQLineHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		BQPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** IndependenceCrasher.crash lands here: the exception aborts the engine and ends the game. */
	@Override
	public void independence(String msg) {
		throw new IndependenceException(msg, new Throwable(msg));
	}
}
