/*
 * Process-wide entry point for Growthy event tracking. A single instance is created lazily under
 * sInstanceLock and owns a GrowthyContextImp, built from the given properties or from the
 * growthy.properties asset, plus an online and an offline manager. Public tracking, flush, profile
 * and session calls do no delivery themselves: each wraps its input in an event object and posts
 * it on the context's event bus. Only one of the two managers is registered on that bus at a time,
 * chosen by offline mode and swapped by setOfflineMode. Instance methods dereference mContext, so
 * the instance must come from a context-taking getInstance overload first.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.view.ViewCompatHCMr;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.type.PresentType;
import com.linecorp.game.commons.android.Log;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthyManager {
	/**
	 * Login kinds with the integer codes that getInstance takes; the enum overloads pass
	 * getValue(), so both forms end in the same int-based overload.
	 */
	public enum LoginType {
		LINE_LOGIN(0),
		GUEST_LOGIN(1),
		OTHER_LOGIN(2),
		BEFORE_LOGIN(3),
		FACEBOOK_LOGIN(4),
		NAVER_LOGIN(5),
		GAMECENTER_LOGIN(6),
		GOOGLE_LOGIN(7);

		public int value;

		LoginType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * User id used before login; getInstance(Context) pairs it with BEFORE_LOGIN's code 3.
	 */
	public final static String BEFORE_LOGIN_USER_ID = "";
	public final static String TAG = GrowthyManager.class.getName();

	public static final Object sInstanceLock = new Object();
	public static GrowthyManager sInstance;

	public GrowthyOnlineManager mOnlineManager = null;
	public GrowthyOfflineManager mOfflineManager = null;

	public GrowthyContext mContext;
	// Collector address from growthy.properties "endPoint"; when set, it replaces the phase's host.
	public String mEndPoint;

	/**
	 * Returns whatever instance exists without creating one, so it is null until a context-taking
	 * overload has run.
	 */
	static public final GrowthyManager getInstance() {
		Log.d(TAG, "is called.");
		synchronized (sInstanceLock) {
			Log.d(TAG, "is finished.");
			Log.d(TAG, sInstance != null ? sInstance.toString() : "null");
			return sInstance;
		}
	}

	static public final GrowthyManager getInstance(Context activityContext) {
		return GrowthyManager.getInstance(activityContext,
				BEFORE_LOGIN_USER_ID, LoginType.BEFORE_LOGIN.getValue());
	}

	static public final GrowthyManager getInstance(Context activityContext, String userID, int loginType) {
		return GrowthyManager.getInstance(activityContext, userID, loginType, null);
	}

	static public final GrowthyManager getInstance(Context activityContext, String userID, LoginType loginType) {
		return GrowthyManager.getInstance(activityContext, userID, loginType.getValue(), null);
	}

	static public final GrowthyManager getInstance(Context activityContext, String userID, LoginType loginType, GrowthyProperty properties) {
		return GrowthyManager.getInstance(activityContext, userID, loginType.getValue(), properties);
	}

	/**
	 * The properties argument only shapes the instance on the call that creates it; later calls
	 * reuse the existing instance and only refresh the log level. Every call, first or not,
	 * rewrites the application context, user id and login type and posts a user-changed event, so
	 * switching user means calling this again with the new id.
	 */
	static public final GrowthyManager getInstance(Context activityContext, String userID, int loginType, GrowthyProperty properties) {
		if (properties != null){
			setLogLevel(properties.mLogLevel);
		}

		Log.d(TAG, "is called.");
		Log.i(TAG, "version:" + Constants.getVersion());
		String message = null;

		if (activityContext == null) {
			message = "context is null.";
			throw new IllegalArgumentException(message);
		} else if (userID == null) {
			message = "userID is null.";
			throw new IllegalArgumentException(message);
		}

		// Only the application context reaches the singleton, so the long-lived instance keeps no
		// reference to the passed activity.
		Context applicationContext = activityContext.getApplicationContext();
		synchronized (sInstanceLock) {
			// Creating lazily inside the lock makes concurrent first calls build exactly one
			// instance.
			if (sInstance == null) {
				if (null == properties) {
					sInstance = new GrowthyManager(applicationContext);
				} else {
					sInstance = new GrowthyManager(applicationContext, properties);
				}
			}
			sInstance.setGrowthyManagerInfo(applicationContext, userID, loginType);

			Log.d(TAG, "is finished.");
			return sInstance;
		}
	}

	/**
	 * Maps the level name to an android.util.Log priority stored in Log.mLoggingLevel: HIGH gives
	 * DEBUG, MIDDLE gives INFO, LOW gives ERROR. Null, "NONE" and any other name return before the
	 * assignment, so the previous level stays in effect. Matching is case-sensitive, e.g. "high"
	 * only prints the hint.
	 */
	public static void setLogLevel(String logLevel) {
		Log.d(TAG, "is called.");

		if (logLevel == null) {
			return;
		}

		android.util.Log.i(TAG, "Set logLevel : " + logLevel);

		int outputLevel;
		if ("HIGH".equals(logLevel)) {
			outputLevel = android.util.Log.DEBUG;

		} else if ("MIDDLE".equals(logLevel)) {
			outputLevel = android.util.Log.INFO;

		} else if ("LOW".equals(logLevel)) {
			outputLevel = android.util.Log.ERROR;

		} else if ("NONE".equals(logLevel)) {
			android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel : " + logLevel);
			return;

		} else {
			android.util.Log.i(TAG, "Please set NONE ,LOW, MIDDLE or HIGH.");
			return;
		}

		Log.mLoggingLevel = outputLevel;
	}

	public GrowthyManager(Context activityContext) {
		this(activityContext, null);
	}

	/**
	 * With null properties, loadProperties reads the asset and, as a side effect, sets mEndPoint.
	 * That value can only be applied once mContext exists, because setEndPoint does nothing while
	 * isInitialized is false, hence the order below. Explicit properties carry no endpoint, so
	 * mEndPoint stays null then.
	 */
	public GrowthyManager(Context applicationContext, GrowthyProperty properties) {
		Log.d(TAG, "is called.");

		if (null == properties) {
			properties = loadProperties(applicationContext.getAssets());
		}

		setLogLevel(properties.mLogLevel);

		Log.d(TAG, "-------------------");
		Log.d(TAG, "appId :       " + properties.mAppID);
		Log.d(TAG, "phase :       " + properties.mPhase);
		Log.d(TAG, "market.code : " + properties.mMarketCode);
		Log.d(TAG, "log.level :   " + properties.mLogLevel);
		Log.d(TAG, "offlineMode:  " + properties.mOfflineMode);
		Log.d(TAG, "-------------------");

		mContext = new GrowthyContextImp(applicationContext, properties);
		if (null != mEndPoint) {
			setEndPoint(mEndPoint);
		}

		mOnlineManager = new GrowthyOnlineManager(mContext);
		mOfflineManager = new GrowthyOfflineManager(mContext);

		Log.d(TAG, "registering agents to event bus...");
		// Exactly one manager is registered, matching the starting offline mode; setOfflineMode
		// later swaps them.
		if (mContext.getOfflineMode()) {
			mContext.getEventBus().register(mOfflineManager);
		} else {
			mContext.getEventBus().register(mOnlineManager);
		}

		Log.d(TAG, "is finished.");
	}

	/**
	 * A missing required key fails with IllegalStateException naming the key; a missing optional
	 * key returns null.
	 */
	private String getProperty(Properties properties, String name, boolean required) {
		String value = properties.getProperty(name);
		if(required && null == value) {
			throw new IllegalStateException("Not Found \"" + name + "\" in growthy.properties");
		}
		return value;
	}

	private GrowthyProperty loadProperties(AssetManager assetManager) {
		Log.d(TAG, "is called.");

		Properties properties = null;
		String propertiesName = "growthy.properties";
		// Any failure opening or parsing the asset, a missing file included, becomes
		// IllegalStateException; try-with-resources closes the stream either way.
		try (InputStream inputStream = assetManager.open(propertiesName)) {
			properties = new Properties();
			properties.load(inputStream);
		} catch (Exception e) {
			throw new IllegalStateException("Not Found " + propertiesName);
		}

		String appID = getProperty(properties, "appId", true);
		String logLevel = getProperty(properties, "log.level", false);
		String phase = getProperty(properties, "phase", true);
		String marketCode = getProperty(properties, "market.code", false);
		mEndPoint = getProperty(properties, "endPoint", false);

		boolean offlineMode = false;
		// Boolean.parseBoolean gives false for null and for anything but "true" in any letter
		// case, e.g. "yes", so an absent key leaves offline mode off.
		try {
			String str = getProperty(properties, "offlineMode", false);
			offlineMode = Boolean.parseBoolean(str);
		} catch (Exception e) {
			Log.d(TAG, "cannot parse offline mode");
		}

		GrowthyProperty ret = new GrowthyProperty(appID, logLevel, phase, marketCode, offlineMode);

		Log.d(TAG, "is finished.");
		return ret;
	}

	/**
	 * The user-changed event is posted only after id and login type are stored, so a handler
	 * reading the context sees the new user.
	 */
	private void setGrowthyManagerInfo(Context applicationContext, String userID, int loginType) {
		ViewCompatHCMr.e(0, userID, 0);
		Log.d(TAG, "is called.");
		mContext.setApplicationContext(applicationContext);
		mContext.setUserId(userID);
		mContext.setLoginType(loginType);

		mContext.getEventBus().post(new GrowthyUserChangedEvent());
		Log.d(TAG, "is finished.");
	}

	/**
	 * Each flush call only posts a marker event; what gets flushed is up to whichever manager is
	 * registered.
	 */
	public void flushAllEvents() {
		mContext.getEventBus().post(new GrowthyFlushAllEvent());
	}

	public void flushCustomEvents() {
		mContext.getEventBus().post(new GrowthyFlushCustomEvent());
	}

	public void flushPresentReceivedEvents() {
		mContext.getEventBus().post(new GrowthyFlushPresentReceivedEvent());
	}

	public void flushPresentSentEvents() {
		mContext.getEventBus().post(new GrowthyFlushPresentSentEvent());
	}

	public void flushSequentialEvents() {
		mContext.getEventBus().post(new GrowthyFlushSequentialEvent());
	}

	/**
	 * Reads the live address from the server communicator, so it reflects setEndPoint calls; null
	 * before initialization.
	 */
	public String getEndPoint() {
		String ret = null;

		if (isInitialized()) {
			ret = mContext.getServerCommunicater().getServerIP();
		} else {
			Log.d(TAG, "getEndPoint: not initialized yet -> return " + ret + ".");
		}

		return ret;
	}

	public GrowthyClientInfo getGrowthyClientInfo() {
		Log.d(TAG, "getGrowthyClientInfo.");
		return DeviceInfos.getClientInfo(mContext.getApplicationContext(), mContext.getAppId(), UUIDManager.get(mContext.getApplicationContext()), mContext.getUserId(), mContext.getLoginType(), mContext.getMarketCode());
	}

	public boolean getOfflineMode() {
		return mContext.getOfflineMode();
	}

	/**
	 * Returns 0 when there is no context instead of failing.
	 */
	public int getUserState() {
		return isInitialized() ? mContext.getUserState() : 0;
	}

	public boolean isForceStop() {
		return !mContext.isStarted();
	}

	public boolean isInitialized() {
		return mContext != null;
	}

	/**
	 * A null or empty string becomes an empty JSON object; malformed JSON is logged and the
	 * profile is dropped without posting anything.
	 */
	public void sendProfile(String propertiesJsonString, boolean keepAttribute) {
		JSONObject properties = null;

		if (TextUtils.isEmpty(propertiesJsonString)) {
			properties = new JSONObject();
		} else {
			try {
				properties = new JSONObject(propertiesJsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "JSON exception.", e);
				return;
			}
		}

		sendProfile(properties, keepAttribute);
	}

	/**
	 * Null properties are sent as an empty object, so this overload always posts a profile event.
	 */
	public void sendProfile(JSONObject properties, boolean keepAttribute) {
		JSONObject profileObject = null;

		if (null == properties) {
			profileObject = new JSONObject();
		} else {
			profileObject = properties;
		}

		mContext.getEventBus().post(new GrowthyProfileEvent(profileObject, keepAttribute));
	}

	/**
	 * Static, so it can run before any instance exists. The URI string goes under key "LaunchURI"
	 * in private preferences "SCC_PrefName", and commit writes synchronously. A null URI writes
	 * nothing and keeps any earlier value.
	 */
	public static void saveLaunchUri(Context activityContext, Uri launchUri) {
		Log.d(TAG, "is called.");
		if (null == launchUri) {
			Log.d(TAG, "Uri is null.");
			return;
		}

		SharedPreferences pref = activityContext.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("LaunchURI", launchUri.toString());
		editor.commit();

		Log.d(TAG, "Save launch uri in SharedPreferences");
		Log.d(TAG, "is finished.");
	}

	/**
	 * Ignored when not initialized, which is why the constructor calls it only after creating
	 * mContext.
	 */
	public void setEndPoint(String endPoint) {
		Log.d(TAG, "setEndPoint: " + endPoint);

		if (isInitialized()) {
			mContext.getServerCommunicater().setServerIP(endPoint);
		}
	}

	/**
	 * Setting the current mode again returns early, so no events fire and no manager is registered
	 * twice. The will-change event is posted while the old manager is still registered, and the
	 * changed event after the new one is registered.
	 */
	public void setOfflineMode(boolean mode) {
		Log.d(TAG, "setOfflineMode: " + mode);

		if (mContext.getOfflineMode() == mode) {
			return;
		}

		mContext.getEventBus().post(new GrowthyOfflineModeWillChangeEvent(mode));

		mContext.setOfflineMode(mode);

		if (mode) {
			mContext.getEventBus().unregister(mOnlineManager);
			mContext.getEventBus().register(mOfflineManager);
		} else {
			mContext.getEventBus().unregister(mOfflineManager);
			mContext.getEventBus().register(mOnlineManager);
		}


		mContext.getEventBus().post(new GrowthyOfflineModeChangedEvent(mode));
	}

	public void setUserState(int state) {
		if (isInitialized()) {
			mContext.setUserState(state);
		}
	}

	/**
	 * A second start without stop is ignored. Each real start bumps the session index, e.g. 4 to
	 * 5, and derives a new session GUID from that index before posting the start event; the
	 * started flag is set only after posting.
	 */
	public void start() {
		if (mContext.isStarted()) {
			return;
		}

		mContext.setSessionIndex(mContext.getSessionIndex() + 1);
		mContext.setSessionGuid(UUIDManager.generateUUID(mContext.getApplicationContext(), mContext.getSessionIndex()));

		mContext.getEventBus().post(new GrowthyStartEvent());

		mContext.setStarted(true);
	}

	/**
	 * Only posts when started, so repeated stops send a single stop event; isForceStop reports
	 * true afterwards.
	 */
	public void stop() {
		if (!mContext.isStarted()) {
			return;
		}

		mContext.getEventBus().post(new GrowthyStopEvent());

		mContext.setStarted(false);
	}

	/**
	 * Same parsing as the string sendProfile: empty means an empty object, and malformed JSON
	 * drops the event.
	 */
	public void trackCustomEvent(String eventName, String propertiesJsonString) {
		JSONObject properties = null;

		if (TextUtils.isEmpty(propertiesJsonString)) {
			properties = new JSONObject();
		} else {
			try {
				properties = new JSONObject(propertiesJsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "JSON exception.", e);
				return;
			}
		}

		trackCustomEvent(eventName, properties);
	}

	/**
	 * An event with a null or empty name is discarded without posting.
	 */
	public void trackCustomEvent(String eventName, JSONObject properties) {
		if (TextUtils.isEmpty(eventName)) {
			return;
		}

		JSONObject propertiesObject = null;

		if (null == properties) {
			propertiesObject = new JSONObject();
		} else {
			propertiesObject = properties;
		}

		mContext.getEventBus().post(new GrowthyCustomEvent(eventName, propertiesObject));
	}

	/**
	 * Admin gifts use the literal sender "admin"; the receiver is the current user id.
	 */
	public void trackPresentReceivedEventFromAdmin(String receivedPresentId, String message) {
		mContext.getEventBus().post(new GrowthyPresentReceivedEvent("admin", mContext.getUserId(), PresentType.ADMIN, receivedPresentId, message));
	}

	public void trackPresentReceivedEventFromUser(String whoSentUserId, String receivedPresentId, String message) {
		mContext.getEventBus().post(new GrowthyPresentReceivedEvent(whoSentUserId, mContext.getUserId(), PresentType.USER, receivedPresentId, message));
	}

	/**
	 * The sender is the current user and the type is always USER.
	 */
	public void trackPresentSentEvent(String whoReceivedUserId, String sentPresentId, String message) {
		mContext.getEventBus().post(new GrowthyPresentSentEvent(mContext.getUserId(), whoReceivedUserId, PresentType.USER, sentPresentId, message));
	}

	public void trackSequentialEvent(String contentId, String action) {
		trackSequentialEvent(contentId, action, null);
	}

	/**
	 * The user state is read at call time, so later setUserState calls do not affect events
	 * already posted.
	 */
	public void trackSequentialEvent(String contentId, String action, Map<String, String> distinguishedInformation) {
		mContext.getEventBus().post(new GrowthySequentialEvent(contentId, action, mContext.getUserState(), distinguishedInformation));
	}

	/**
	 * Plain holder for configuration read from the asset or given by the caller; the constructor
	 * copies each value into its field.
	 */
	public static class GrowthyProperty {
		public String mAppID;
		public String mLogLevel;
		public String mPhase;
		public String mMarketCode;
	    public boolean mOfflineMode;

		public GrowthyProperty(String appID, String logLevel, String phase, String marketCode, boolean offlineMode) {
			mAppID = appID;
			mLogLevel = logLevel;
			mPhase = phase;
			mMarketCode = marketCode;
		    mOfflineMode = offlineMode;
		}
	}
}
