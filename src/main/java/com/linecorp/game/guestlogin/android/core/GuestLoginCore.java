/*
 * Keeps one guest login session for the process. It restores encrypted credentials from private
 * SharedPreferences and decides whether to add a user, refresh the token or reuse what is stored.
 * createInstance builds the single instance under sInstanceLock, and the constructor loads the
 * saved state into the shared GuestLoginAuthInfo. Once a listener is set, executeGuestLoginAuth
 * either reports the stored session at once or starts a GuestLoginAuthService that is given
 * mHandler. The handler parses the server reply, saves the new values encrypted, notifies the
 * listener and clears the service reference so a later call can send again.
 */
package com.linecorp.game.guestlogin.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.game.guestlogin.android.service.GuestLoginAuthService;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields carry the settings passed to each request; most session state lives in static
 * fields that the static handler also reads and writes.
 */
public final class GuestLoginCore {

	// Logging Define
	public static final String LOG_TAG = GuestLoginCore.class.getSimpleName();

	// 72 Hours
	public static final int REFRESH_TIME_THRESHOLD = 72;

	// Guest Login Single Instance related
	public static GuestLoginCore sInstance;

	/**
	 * Monitor for building and reading sInstance in createInstance and getInstance; isInitialized
	 * reads sInstance without taking it.
	 */
	public static final Object sInstanceLock = new Object[0];

	// Main Application Information
	public static Context mMainAppContext;

	public static String mMainAppPackageName;
	public static Resources mMainAppResources;

	// Main Application SharedPreference
	public static SharedPreferences mPrefs = null;

	// Shared Preference
	public static final String PREF_CURRENT_USER = "currentGuestUser";

	// Encryption Seed
	public static final int ENCRYPTION_SEED = 75007620;

	// Guest Login Auth Info
	public final String strAppId;
	/**
	 * Not final because the two-argument executeGuestLoginAuth overwrites it before each send.
	 */
	public String strServerUrl;
	/**
	 * Stays null until the two-argument executeGuestLoginAuth sets it, and is passed as is to
	 * every new GuestLoginAuthService.
	 */
	public String strCommonDeviceUUID;
	public final int iConnectionTimeout;

	/**
	 * Created in the constructor, then filled from preferences by checkSavedGuestLoginAuthInfo and
	 * from server replies by mHandler.
	 */
	public static GuestLoginAuthInfo mGuestLoginAuthInfoInstance;

	// Guest Login Auth Server
	public static GuestLoginAuthService mGuestLoginAuthServiceInstance;

	// Guest Login Auth Listener
	public static GuestLoginAuthListener mGuestLoginAuthListenerInstance;

	// Handler related
	public static final Handler mHandler = new Handler() {
		// Handles one reply. msg.what is the request type that was sent, msg.arg1 is compared with
		// 200 as an HTTP status, and msg.obj holds the response body or the error text.
		@Override
		public void handleMessage(Message msg) {
    		Log.d(LOG_TAG, "Received MSG." + msg.what + ", " + msg.arg1 + ", " + msg.arg2 + ", " + (String)msg.obj);

    		// Without auth info no case runs, the service reference is left set, and later
    		// executes will not start a new request.
    		if (mGuestLoginAuthInfoInstance == null) {
    			Log.e(LOG_TAG, "GuestLoginAuthInfo is null!!!");
    		} else {
    	    	// Any other msg.what reaches default and changes nothing.
    	    	switch (msg.what) {
    	   			case GuestLoginAuthInfo.ADD_USER :
    	   				{
    	   					// Only status 200 parses the body; any other status gives the listener
    	   					// arg1 and the raw text with null auth.
    	   					if (msg.arg1 == 200) {
    	   						try {

    	   							JSONObject jAddUserRetVal = new JSONObject((String)msg.obj);

    	   							// A statusCode of 0 in the JSON marks success; any other code
    	   							// goes to the listener with its statusMessage and null auth.
    	   							if (jAddUserRetVal.getInt("statusCode") == 0) {

    	   								mGuestLoginAuthInfoInstance.setStrMID(jAddUserRetVal.getString("MID"));
    	   								mGuestLoginAuthInfoInstance.setStrAccessToken(jAddUserRetVal.getString("accessToken"));
    	   								mGuestLoginAuthInfoInstance.setStrRefreshToken(jAddUserRetVal.getString("refreshToken"));
    	   								// expireTime is in seconds. Multiplying by 1000L keeps the
    	   								// product in long: 2592000 seconds gives 2,592,000,000 ms,
    	   								// which is above the int maximum of 2,147,483,647.
    	   								mGuestLoginAuthInfoInstance.setExpiresDate(new Date(System.currentTimeMillis() + (jAddUserRetVal.getInt("expireTime") * 1000L)));
    	   								mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

    	   								// The in-memory fields are already set, so if persistence
    	   								// fails the session still works for this process but is
    	   								// not restored later.
    	   								SharedPreferences.Editor prefsEditor = mPrefs.edit();

    	   								// All four values are encrypted before any put, so one
    	   								// failed encryption writes none of them and the commit
    	   								// below saves an empty edit.
    	   								try {
    	   									// The UUID is persisted only here, on ADD_USER;
    	   									// refreshes keep the UUID the user was created with.
    	   									String encUUID = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrUUID());
    	   									String encMID = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrMID());
    	   									String encAccessToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
    	   									String encRefreshToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());

    	   									Log.d(LOG_TAG, encUUID + ", " + encMID + ", " + encAccessToken + ", " + encRefreshToken);

    	   									prefsEditor.putString("UUID", encUUID);
    	   									prefsEditor.putString("MID", encMID);
    	   									prefsEditor.putString("accessToken", encAccessToken);
    	   									prefsEditor.putString("refreshToken", encRefreshToken);
    	   									// Stored as plain epoch milliseconds;
    	   									// checkSavedGuestLoginAuthInfo reads it back with
    	   									// getLong.
    	   									prefsEditor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
    	   								}
    	   								catch (Exception e) {
    	   									Log.e(LOG_TAG, "Could not save user info. e:" + e.toString());
    	   								}

    	   								// commit writes synchronously, and its boolean result is
    	   								// not checked.
    	   								prefsEditor.commit();
    	   								if (mGuestLoginAuthListenerInstance != null) {
	   										Log.i(LOG_TAG, "ADD_USER is sucessed.");
	   	   									// getInstance is not null here because the request was
	   	   									// started from an instance method, which exists only
	   	   									// after createInstance.
	   	   									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jAddUserRetVal.getInt("statusCode"), jAddUserRetVal.getString("statusMessage"), getInstance().getAuthInfo());
	   	   								} else {
	   	   									Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
	   	   								}
    	   							} else {
    	   								if (mGuestLoginAuthListenerInstance != null) {
	   										Log.i(LOG_TAG, "ADD_USER is failed.");
	   	   									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jAddUserRetVal.getInt("statusCode"), jAddUserRetVal.getString("statusMessage"), null);
	   	   								} else {
	   	   									Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
	   	   								}
    	   							}
    							} catch (JSONException e) {

    								// Also reached when a key such as MID or expireTime is
    								// missing. The listener gets the HTTP status and the exception
    								// text.
    								e.printStackTrace();

    								if(mGuestLoginAuthListenerInstance != null){
    									Log.e(LOG_TAG, "server returns valid data, but it fails on JSON parsing." );
    	    							mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, "server returns valid data, but it fails on JSON parsing. e : "+e.toString() , null);

    								}else{
    									Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
    								}
    							}
    	   					} else {
    	   						
    	   						if(mGuestLoginAuthListenerInstance != null){
    	   							String message = (String)msg.obj;
    	   							Log.e(LOG_TAG, "server returns HTTP error. message: " + message);
    	   							mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, message, null);

    	   						}else{
    	   							Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
    	   						}
    	   					}

    	   					// The service is read here for logging before its reference is cleared
    	   					// below.
    	   					Log.d(LOG_TAG, "ADD_USER message receive end. isForceStop:" + mGuestLoginAuthServiceInstance.isRunning());
    	   					Log.d(LOG_TAG, "ADD_USER CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());

    	   					// Clearing the reference lets the next executeGuestLoginAuth re-read
    	   					// preferences and start a new request. Every ADD_USER path, success or
    	   					// failure, ends here.
    	   					mGuestLoginAuthServiceInstance = null;
    	   				}
    					
    					break;
    				
    	    		// Same flow as ADD_USER, but only the tokens and the expiry change; the stored
    	    		// UUID and MID are kept.
    	    		case GuestLoginAuthInfo.REFRESH_TOKEN :
    	    			{

    	    				if (msg.arg1 == 200) {
    	    					try {
    								// The variable name is reused from ADD_USER; it holds the
    								// refresh reply.
    								JSONObject jAddUserRetVal = new JSONObject((String)msg.obj);

    								if (jAddUserRetVal.getInt("statusCode") == 0) {

    									mGuestLoginAuthInfoInstance.setStrAccessToken(jAddUserRetVal.getString("accessToken"));
    									mGuestLoginAuthInfoInstance.setStrRefreshToken(jAddUserRetVal.getString("refreshToken"));
    									// Same seconds-to-milliseconds conversion as ADD_USER,
    									// done in long.
    									mGuestLoginAuthInfoInstance.setExpiresDate(new Date(System.currentTimeMillis() + (jAddUserRetVal.getInt("expireTime") * 1000L)));
    									mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

    									// The UUID and MID preference entries are left untouched
    									// on a refresh.
    									SharedPreferences.Editor prefsEditor = mPrefs.edit();

    	   								try {
    	   									String encAccessToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
    	   									String encRefreshToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());

    	   									Log.d(LOG_TAG, encAccessToken + ", " + encRefreshToken);

    	   									prefsEditor.putString("accessToken", encAccessToken);
    	   									prefsEditor.putString("refreshToken", encRefreshToken);
    	   									prefsEditor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
    	   								}
    	   								catch (Exception e) {
    	   									Log.e(LOG_TAG, "Could not save user info. e:" + e.toString());
    	   								}

    	   								// Runs even when encryption failed, in which case nothing
    	   								// is written.
    	   								prefsEditor.commit();

    	   								if (mGuestLoginAuthListenerInstance != null) {
     										Log.i(LOG_TAG, "REFRESH_TOKEN is sucessed.");
     	   									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jAddUserRetVal.getInt("statusCode"), jAddUserRetVal.getString("statusMessage"), getInstance().getAuthInfo());
     	   								} else {
     	   									Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
     	   								}

    	   							} else {
    	   								if(mGuestLoginAuthListenerInstance != null){
    										Log.i(LOG_TAG, "REFRESH_TOKEN is failed.");
    	   									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jAddUserRetVal.getInt("statusCode"), jAddUserRetVal.getString("statusMessage"), null);
    									}else{
    										Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
    									}
    	   							}
    							} catch (JSONException e) {

    								e.printStackTrace();

    								if(mGuestLoginAuthListenerInstance != null){
    									Log.e(LOG_TAG, "server returns valid data, but it fails on JSON parsing." );
    	    							mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, "server returns valid data, but it fails on JSON parsing. e : "+e.toString() , null);
    								}else{
    									Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
    								}
    							}
    	    					
    	    				} else {

    	    					if(mGuestLoginAuthListenerInstance != null){
    	   							String message = (String)msg.obj;
    	   							Log.e(LOG_TAG, "server returns HTTP error. message: " + message);
    	   							mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, message, null);
    	   						}else{
    	   							Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
    	   						}
    	   					}

    	    				Log.d(LOG_TAG, "REFRESH_TOKEN message receive end. isForceStop:" + mGuestLoginAuthServiceInstance.isRunning());
    	    				Log.d(LOG_TAG, "REFRESH_TOKEN CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());

    	    				// As in ADD_USER, clearing this on every path is what allows a later
    	    				// request.
    	    				mGuestLoginAuthServiceInstance = null;
    	    			}
    					
    					break;
    				
    				default :
    					
    					break;
    			}
    		}
    		
    		Log.d(LOG_TAG, "Received MSG end." );
		}
	};

	//---------------------------------------//
	//			Private Methods
	//---------------------------------------//

	public GuestLoginCore(Context context, String appId, String authServerUrl, int connectionTimeout) {

		// createInstance calls this while holding sInstanceLock.
		Log.d(LOG_TAG, "constructor is called. context:" + context 
				+ ", appId:" + appId 
				+ ", authServerUrl:" + authServerUrl 
				+ ", connectionTimeout:" + connectionTimeout);

		Log.i(LOG_TAG, "version:" + getVersion());

		this.strAppId = appId;
		this.strServerUrl = authServerUrl;
		this.iConnectionTimeout = connectionTimeout;

		// These statics are overwritten on every construction, so the handler and the preference
		// code use the most recent context.
		mMainAppContext = context;
        mMainAppPackageName = mMainAppContext.getPackageName();
        mMainAppResources = mMainAppContext.getResources();

        // All saved fields live in the private preferences file named by PREF_CURRENT_USER.
        mPrefs = context.getSharedPreferences(PREF_CURRENT_USER, Context.MODE_PRIVATE);

		Log.i(LOG_TAG, "Context:" + mMainAppContext);
		Log.i(LOG_TAG, "PackageName:" + mMainAppPackageName);
		Log.d(LOG_TAG, "Resources:" + mMainAppResources);

		// The auth info must exist before checkSavedGuestLoginAuthInfo runs, because that method
		// returns false when it is null.
		this.setGuestLoginAuthInfoInstance(new GuestLoginAuthInfo());
		// With no listener, executeGuestLoginAuth returns false until
		// setGuestLoginAuthListenerInstance is called.
		mGuestLoginAuthServiceInstance = null;
		mGuestLoginAuthListenerInstance = null;

		// Check the Saved Guest Login Auth Info
		checkSavedGuestLoginAuthInfo();

        Log.d(LOG_TAG, "constructor is finished." );
	}

	/**
	 * Returns true when the expiry is 72 hours away or less. Past dates count, and so does the
	 * epoch-zero date used when nothing is saved.
	 */
	private boolean checkExpiresDateToSendRefreshToken() {

		Log.d(LOG_TAG, "is called.");

		boolean result = false;

		Date now = new Date(System.currentTimeMillis());
		Date expires = mGuestLoginAuthInfoInstance.getExpiresDate();

		Log.d(LOG_TAG, "Current date:" + now.toString() + ", expires date:" + expires.toString());

	   // Example: the threshold is 1000*3600*72 = 259,200,000 ms, which fits in int. An expiry 100
	   // hours ahead gives 360,000,000, so there is no refresh; 50 hours ahead gives 180,000,000,
	   // so a refresh is due.
	   long ldiff = expires.getTime() - now.getTime();
	   
	   // 72 Hours
	   if (ldiff <= (1000 * 3600 * REFRESH_TIME_THRESHOLD)) {
		   Log.d(LOG_TAG, "Need to refresh!!! now:" + now.getTime() + ", expires:" + expires.getTime() + ", ldiff:" + ldiff);
		   result = true;
	   }

        Log.d(LOG_TAG, "is returned: " + result);
        Log.d(LOG_TAG, "is finished.");

       return result;
	}

	/**
	 * Sets requestType to NONE when a UUID and MID are stored and the expiry is over 72 hours
	 * away. It sets REFRESH_TOKEN when both are stored but the expiry is near or past, and
	 * ADD_USER with a fresh UUID when either is missing. It returns false only when the auth info
	 * is null or reading or decrypting throws.
	 */
	private boolean checkSavedGuestLoginAuthInfo() {

		Log.d(LOG_TAG, "is called.");

		if (mGuestLoginAuthInfoInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
			return false;
		}

		// The app id is set again on each check, so it always matches this instance's strAppId.
		mGuestLoginAuthInfoInstance.setStrAppID(strAppId);
		
		try {
			// An empty string stands for "not stored". That covers a first run and the values
			// written by resetStoredData.
			String encUUID = mPrefs.getString("UUID", "");
			String encMID = mPrefs.getString("MID", "");
			String encAccessToken = mPrefs.getString("accessToken", "");
			String encRefreshToken = mPrefs.getString("refreshToken", "");

			Log.d(LOG_TAG, "STORED encUUID:" + encUUID);
			Log.d(LOG_TAG, "STORED encMID:" + encMID);
			Log.d(LOG_TAG, "STORED encAccessToken:" + encAccessToken);
			Log.d(LOG_TAG, "STORED encRefreshToken:" + encRefreshToken);

			// Decryption is skipped for empty values, so empty preferences give empty fields
			// instead of a decrypt call.
			mGuestLoginAuthInfoInstance.setStrUUID((encUUID.length() > 0) ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encUUID) : "");
			mGuestLoginAuthInfoInstance.setStrMID((encMID.length() > 0) ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encMID) : "");
			mGuestLoginAuthInfoInstance.setStrAccessToken((encAccessToken.length() > 0) ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encAccessToken) : "");
			mGuestLoginAuthInfoInstance.setStrRefreshToken((encRefreshToken.length() > 0) ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encRefreshToken) : "");
		}
		catch (Exception e) {
			
			// Fields set before the exception keep their new values, and requestType and
			// isAlreadyAuthorized keep their previous values.
			Log.e(LOG_TAG, "Could not get any stored data. e:" + e.toString());

			return false;
		}
		
		// A missing expiry reads as 0. If a UUID and MID are stored, that forces REFRESH_TOKEN.
		Long storedExpiresDate = mPrefs.getLong("expiresDate", 0);

		Log.d(LOG_TAG, "STORED expiresDate:" + storedExpiresDate);

		Date expiresDate = new Date(storedExpiresDate);

		mGuestLoginAuthInfoInstance.setExpiresDate(expiresDate);

		// Both values must be present; a UUID without a MID means the add never finished, so a new
		// user is requested.
		if ((mGuestLoginAuthInfoInstance.getStrUUID().length() > 0) && (mGuestLoginAuthInfoInstance.getStrMID().length() > 0)) {

			// A session due for refresh is also marked authorized; executeGuestLoginAuth separates
			// the two cases through requestType.
			mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

			if (checkExpiresDateToSendRefreshToken() == false) {
				mGuestLoginAuthInfoInstance.setRequestType(GuestLoginAuthInfo.NONE);
				Log.d(LOG_TAG, "Don't need to refresh token. Use the previous stored information.");
			} else {
				mGuestLoginAuthInfoInstance.setRequestType(GuestLoginAuthInfo.REFRESH_TOKEN);
			}
		} else {
			// A random UUID with its four hyphens removed gives 32 hex characters. It is persisted
			// only after the server accepts ADD_USER.
			mGuestLoginAuthInfoInstance.setStrUUID(UUID.randomUUID().toString().replaceAll("-", ""));
			mGuestLoginAuthInfoInstance.setAlreadyAuthorized(false);
			mGuestLoginAuthInfoInstance.setRequestType(GuestLoginAuthInfo.ADD_USER);
		}

		Log.d(LOG_TAG, 
				" isAlreadyAuthorized:" + mGuestLoginAuthInfoInstance.isAlreadyAuthorized()
				+ ", requestType:" + mGuestLoginAuthInfoInstance.getRequestType());

		Log.d(LOG_TAG, " is finished.");

		return true;
	}

	//---------------------------------------//
	//			Open Methods
	//---------------------------------------//
	public static boolean isInitialized() {
		// The read is not synchronized, unlike getInstance.
		Log.d(LOG_TAG, "is called.");
		return (sInstance != null);
	}

	public static GuestLoginCore getInstance() {
		Log.d(LOG_TAG, "is called.");
		// Returns null until createInstance has succeeded.
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}

	/**
	 * @param context
	 * @param appId
	 * @param serverUrl
	 * @param connectionTimeout
	 * @param debugLevel
	 * @return result
	 */
	public static boolean createInstance(Context context, String appId, String serverUrl, int connectionTimeout, String debugLevel) {

		// Set before the first log line so that line already follows the chosen level.
		setDebugLevel(debugLevel);

		Log.d(LOG_TAG, "is called." 
				+ " context:" + context 
				+ ", appId:" + appId 
				+ ", serverUrl:" + serverUrl 
				+ ", connectionTimeout:" + connectionTimeout);

		boolean result = false;

		synchronized (sInstanceLock) {

			// Only the first successful call builds the instance and returns true; later calls
			// ignore their arguments and return false while the earlier instance stays in use.
			if (sInstance == null) {
				
				// A null appId or serverUrl returns false before anything is built, so a later
				// call can still succeed.
				if (appId == null) {
					Log.e(LOG_TAG, "appId is null.");
					return false;
				}
				
				if (serverUrl == null) {
					Log.e(LOG_TAG, "serverUrl is null.");
					return false;
				}
				
				sInstance = new GuestLoginCore(context, appId, serverUrl, connectionTimeout);

				Log.d(LOG_TAG, "GuestLoginAuthInfo : " + sInstance.getGuestLoginAuthInfoInstance().getGuestLoginAuthInfo());

				Log.d(LOG_TAG, "is finished. sInstance : " + sInstance);

				// new never yields null, so result is true on this path.
				result = (sInstance != null);
			} else {
				Log.d(LOG_TAG, "sInstance is not null. Reuses the previous instance.");
			}
		}

		return result;
	}

	/**
	 * @return GuestAuth
	 */
	private GuestAuth getAuthInfo() {
		
		Log.d(LOG_TAG, "is called.");
		
		if (mGuestLoginAuthInfoInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
			return null;
		}
		
		// Builds a new object on every call, with the expiry given as epoch milliseconds.
		GuestAuth authInfo = new GuestAuth();
		authInfo.setMid(mGuestLoginAuthInfoInstance.getStrMID());
		authInfo.setAccessToken(mGuestLoginAuthInfoInstance.getStrAccessToken());
		authInfo.setRefreshToken(mGuestLoginAuthInfoInstance.getStrRefreshToken());
		authInfo.setExpiresDate(mGuestLoginAuthInfoInstance.getExpiresDate().getTime());

		Log.d(LOG_TAG, "is finished. authInfo:" + authInfo.toString());

		return authInfo;
	}

	/**
	 * @return GuestLoginAuthInfo
	 */
	private GuestLoginAuthInfo getGuestLoginAuthInfoInstance() {
		Log.d(LOG_TAG, "is called.");
		return mGuestLoginAuthInfoInstance;
	}
	
	/**
	 * @param authInfo
	 */
	private void setGuestLoginAuthInfoInstance(GuestLoginAuthInfo authInfo) {
		Log.d(LOG_TAG, "is called.");
		mGuestLoginAuthInfoInstance = authInfo;
		Log.d(LOG_TAG, "is finished.");
	}
	
	/**
	 * @param listener
	 */
	public void setGuestLoginAuthListenerInstance(GuestLoginAuthListener listener) {

		Log.d(LOG_TAG, "is called.");

		// instanceof is false for null, so passing null clears the listener.
		mGuestLoginAuthListenerInstance = (listener instanceof GuestLoginAuthListener)? listener : null;

		Log.d(LOG_TAG, "is finished.");
	}
	
	/**
	 * @return boolean
	 */
	public boolean resetStoredData() {

		Log.d(LOG_TAG, "is called.");

		// Both the preferences and the auth info must exist, which holds once the constructor has
		// run.
		if (mPrefs == null || mGuestLoginAuthInfoInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
			return false;
		}
		
		mGuestLoginAuthInfoInstance.resetStoredAuthInfo();
		
		// Reset Preferences
		SharedPreferences.Editor prefsEditor = mPrefs.edit();

		// Entries are emptied rather than removed; checkSavedGuestLoginAuthInfo reads empty as
		// missing, so the next execute requests ADD_USER with a new UUID.
		prefsEditor.putString("UUID", "");
		prefsEditor.putString("MID", "");
		prefsEditor.putString("accessToken", "");
		prefsEditor.putString("refreshToken", "");
		prefsEditor.putLong("expiresDate", 0);

		// The write is synchronous, and true is returned whatever commit reports.
		prefsEditor.commit();

		Log.d(LOG_TAG, "is finished.");

		return true;
	}
	
	/**
	 * @return boolean
	 */
	public boolean executeGuestLoginAuth() {

		Log.d(LOG_TAG, "is called.");

		// A listener is required because every outcome, including an immediate one, is reported
		// only through it.
		if (mMainAppContext == null || mGuestLoginAuthListenerInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null.");
			return false;
		}

		// Preferences are re-read on every call while no request is in flight, so the decision
		// below uses the latest saved state and a pending add keeps the UUID it sent. Saved state
		// that cannot be read sends nothing and returns false.
		if (mGuestLoginAuthServiceInstance == null && !checkSavedGuestLoginAuthInfo()) {
			return false;
		}

		// Reports at once only when the session is authorized and not due for refresh. While a
		// request is pending and no longer running, this call neither reports nor starts another.
		if (mGuestLoginAuthInfoInstance.isAlreadyAuthorized() && mGuestLoginAuthInfoInstance.getRequestType() != GuestLoginAuthInfo.REFRESH_TOKEN) {
			Log.d(LOG_TAG, "checkAuthInfo." + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
			// Status 0 matches the success statusCode that the handler forwards from the server.
			mGuestLoginAuthListenerInstance.onAuthAsyncComplete(0, "You already authorized by GuestAuth server", getAuthInfo());
		} else {
			if (mGuestLoginAuthServiceInstance == null) {
				Log.d(LOG_TAG, "GuestLoginAuthServiceInstance is null. Create a new instance with handler. handler:" + mHandler);
				// The service shares the same auth info object, so it sends the UUID, tokens and
				// requestType set above.
				mGuestLoginAuthServiceInstance = new GuestLoginAuthService(mGuestLoginAuthInfoInstance, mHandler, strServerUrl, strCommonDeviceUUID, iConnectionTimeout);

				// Preparation happens before start, while the auth info still holds the state
				// chosen for this request.
				mGuestLoginAuthServiceInstance.prepareToSendAuthRequest(mGuestLoginAuthInfoInstance);
				Log.d(LOG_TAG, "isRunning:" + mGuestLoginAuthServiceInstance.isRunning());
				Log.d(LOG_TAG, "checkAuthInfo:" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
				mGuestLoginAuthServiceInstance.start();
			} else if (mGuestLoginAuthServiceInstance != null && mGuestLoginAuthServiceInstance.isRunning()) {
				// While the service runs, repeated calls return true without sending; the result
				// arrives once, through the handler.
				Log.d(LOG_TAG, "isRunning:" + mGuestLoginAuthServiceInstance.isRunning() + ". Do Nothing!");
			}
		}

		// true means the call was accepted, not that authentication succeeded; the outcome comes
		// through the listener.
		Log.d(LOG_TAG, "is finished");

		return true;
	}

	public boolean executeGuestLoginAuth(String serverUrl, String commonDeviceUUID) {

		// Both values stay on the instance, so later calls of the one-argument overload reuse
		// them.
		strServerUrl = serverUrl;
		strCommonDeviceUUID = commonDeviceUUID;

		return executeGuestLoginAuth();
	}

	/**
	 * Only logged by the constructor.
	 */
	private String getVersion() {
		return "1.1.2.30";
	}
	
	/**
	 * Maps HIGH to DEBUG, MIDDLE to INFO and LOW to ERROR, all case-insensitively, on the shared
	 * Log.mLoggingLevel. NONE, unknown values and null leave the level unchanged, since
	 * equalsIgnoreCase(null) is false.
	 */
	public static void setDebugLevel(String debugLevel) {

		Log.i(LOG_TAG, "Set Debug Level: " + debugLevel);

		int loggingLevel = android.util.Log.DEBUG;

		if (!"NONE".equalsIgnoreCase(debugLevel)) {

			if ("HIGH".equalsIgnoreCase(debugLevel)) {
				loggingLevel = android.util.Log.DEBUG;
			} else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
				loggingLevel = android.util.Log.INFO;
			} else if ("LOW".equalsIgnoreCase(debugLevel) ) {
				loggingLevel = android.util.Log.ERROR;
			} else {
				// Unknown level: keep the current logging level
				return;
			}

			Log.mLoggingLevel = loggingLevel;
		} else {
			// No level is assigned on this path; it only logs that NONE was given.
			Log.i(LOG_TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
		}
	}
}
