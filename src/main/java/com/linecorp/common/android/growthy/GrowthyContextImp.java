/*
 * Holds the analytics session state for one app (app id, phase, market code, user, login type,
 * session and sequence counters, instance and session GUIDs) and builds the collector client for
 * the configured phase. The client is registered on an Otto event bus that this object owns.
 * Launch URI, install referrer, last finish time, user state and the encrypted account are kept in
 * private SharedPreferences files that other code writes and these methods read or clear.
 * Returning-user time only works if saveFinishTimeToLocalCache ran in an earlier session, and play
 * time only works after setPlayStartTime.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import com.linecorp.game.commons.android.AES256;
import com.linecorp.game.commons.android.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GrowthyContextImp implements GrowthyContext {
    public static final String TAG = GrowthyContextImp.class.getName();
	public Context mAndroidContext;
	public String mAppId;
    public String mPhase;
	public String mMarketCode;
	public String mUserId;
	public int mLoginType;
	public Bus mEventBus;
	public ServerCommunicater mServerCommunicator;
	public boolean mStarted = false;
	/**
	 * Null until setPlayStartTime runs; getPlayTime reports 0 while it is null.
	 */
	public Calendar mPlayStartTime;
	/**
	 * Starts at 0 and is the value used to generate the first session GUID in the constructor.
	 */
	public long mSessionIndex;
	public long mSequenceIndex;
	public String mInstanceGuid;
	public String mSessionGuid;
    public boolean mOfflineMode;
	
	public GrowthyContextImp(Context context, GrowthyManager.GrowthyProperty property) {
		this.mAndroidContext = context;
		// ThreadEnforcer.ANY lets events be posted and delivered on any thread, not only the main
		// thread.
		this.mEventBus = new Bus(ThreadEnforcer.ANY);
		mAppId = property.mAppID;
		mPhase = property.mPhase;
		mMarketCode = property.mMarketCode;
        mOfflineMode = property.mOfflineMode;
        // An empty or null market code from the properties falls back to "gp".
        if(TextUtils.isEmpty(mMarketCode)) {
        	Log.d(TAG, "market.code is null, so set gp (dafault value)");
        	mMarketCode = "gp";
        }
        String serverUrl = null;
        // Phase matching ignores case, so "Real" and "REAL" both pick the release URL; a null or
        // unknown phase throws before the communicator is built or registered.
        if("sandbox".equalsIgnoreCase(mPhase)) {
        	serverUrl = "https://sandbox.collector.example";
        } else if("alpha".equalsIgnoreCase(mPhase)) {
        	serverUrl = "https://staging.collector.example";
        } else if("real".equalsIgnoreCase(mPhase)) {
        	serverUrl = "https://release.collector.example";
        } else {
        	throw new IllegalStateException("Phase(growthy.properties) allows SANDBOX or ALPHA or REAL.");
        }

		this.mServerCommunicator = new ServerCommunicater(serverUrl, this);
		this.mSessionIndex = 0;
		this.mSequenceIndex = 0;
		this.mInstanceGuid = UUIDManager.generateUUID(context);
		this.mSessionGuid = UUIDManager.generateUUID(context, mSessionIndex);

		// Registering the communicator means its subscriber methods receive whatever is posted on
		// mEventBus; nothing reaches it before this line.
		mEventBus.register(this.mServerCommunicator);
	}
	
	@Override
	public Context getApplicationContext() {
		return mAndroidContext;
	}
	
	@Override
	public void setApplicationContext(Context context) {
		this.mAndroidContext = context;
	}

	@Override
	public String getAppId() {
		return mAppId;
	}
	
	@Override
	public String getPhase() {
		return this.mPhase;
	}

	@Override
	public String getMarketCode() {
		return this.mMarketCode;
	}
	
	@Override
	public boolean getOfflineMode() {
		return this.mOfflineMode;
	}
	
	@Override
	public void setAppId(String appId) {
		this.mAppId = appId;
	}

	@Override
	public void setPhase(String phase) {
		this.mPhase = phase;
	}
	
	@Override
	public void setMarketCode(String marketCode) {
		this.mMarketCode = marketCode;
	}
	
	@Override
	public void setOfflineMode(boolean offlineMode) {
		this.mOfflineMode = offlineMode;
	}

	@Override
	public Bus getEventBus() {
		return this.mEventBus;
	}
	
	@Override
	public ServerCommunicater getServerCommunicater() {
		return this.mServerCommunicator;
	}
	
	@Override
	public void setServerCommunicater(ServerCommunicater serverCommunicator) {
		this.mServerCommunicator = serverCommunicator;
	}

	@Override
	public String getUserId() {
		return mUserId;
	}

	@Override
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	
	@Override
	public void setLoginType(int loginType) {
		this.mLoginType = loginType;
	}
	
	@Override
	public int getLoginType() {
		return this.mLoginType;
	}
	
	@Override
	public boolean isStarted() {
		return this.mStarted;
	}

	@Override
	public void setStarted(boolean started) {
		this.mStarted = started;
	}

	@Override
	public long getSessionIndex() {
		return this.mSessionIndex;
	}

	@Override
	public void setSessionIndex(long sessionIndex) {
		this.mSessionIndex = sessionIndex;
	}
	
	@Override
	public long getSequenceIndex() {
		return this.mSequenceIndex;
	}

	@Override
	public void setSequenceIndex(long sequenceIndex) {
		this.mSequenceIndex = sequenceIndex;
	}

	@Override
	public String getInstanceGuid() {
		return this.mInstanceGuid;
	}

	@Override
	public String getSessionGuid() {
		return mSessionGuid;
	}

	@Override
	public void setSessionGuid(String sessionGuid) {
		this.mSessionGuid = sessionGuid;
	}
	
	@Override
	public Calendar getPlayStartTime() {
		return mPlayStartTime;
	}

	@Override
	public void setPlayStartTime() {
		// The Calendar is created once and reused, so later calls only move its time to now.
		if (mPlayStartTime == null) {
			mPlayStartTime = Calendar.getInstance();
		}
		Date date = new Date();
		mPlayStartTime.setTime(date);
		Log.d(TAG, "mStartTime :" + mPlayStartTime.getTimeInMillis() + ", date:" + new Date(mPlayStartTime.getTimeInMillis()) );
	}

	@Override
	public long getPlayTime() {
		long playTime = 0L;
		if (mPlayStartTime == null) {
			return 0L;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// elapsed seconds since the play start time
		long elapsed = (calendar.getTimeInMillis() - mPlayStartTime.getTimeInMillis()) / 1000L;
		Log.d(TAG, "PlayTime is " + elapsed + "!!!!");
		// Whole seconds are truncated: a start at 10,000 ms and now at 12,500 ms gives 2; a clock
		// that moved backwards or under one second elapsed gives 0 or less, reported as 0.
		if (elapsed <= 0L) {
			Log.d(TAG, "PlayTime is not under 0 seconds. playtime:" + elapsed);
		} else {
			playTime = elapsed;
		}
		Log.d(TAG, ">>> PlayTime:" + playTime);
		return playTime;
	}
	
    @Override
    public long getReturnTime() {
        Calendar calendar = null;
        int finishTime = 0;

        // Null when no finish time was ever saved, in which case the method returns 0.
        String prevFinishTime = getPreviousFinishTime();
        Log.d(TAG, "Stored prevFinishTime : " + prevFinishTime);

        long returnTime = 0;
        if (prevFinishTime != null) {

            try {
                // A non-numeric stored value throws here and goes to the catch block with
                // returnTime still 0.
                finishTime = Integer.parseInt(prevFinishTime);

                calendar = Calendar.getInstance();
                Date dueDate = new Date();
                calendar.setTime(dueDate);

                // local time in seconds
                long currentTime = calendar.getTimeInMillis();
                // Adding the zone offset yields local wall-clock seconds, the same conversion
                // saveFinishTimeToLocalCache uses when storing, so both sides of the subtraction
                // agree.
                int offset = calendar.getTimeZone().getOffset(currentTime);
                currentTime += offset;
                currentTime /= 1000L;

                // minutes since the stored finish time, at least 1
                int gap = (int) currentTime - finishTime;
                // Example: stored 1,000,000 and now 1,000,300 gives 300 s, so 5 minutes; a gap of
                // 30 s gives 0, which is raised to 1, so a stored time always yields at least 1.
                returnTime = gap / 60L;
                Log.d(TAG, "returnTime(min) : " + returnTime);

                if (returnTime <= 0L) {
                    returnTime = 1L;
                }
            } catch( Exception e ) {
                // Any failure clears the stored finish time so the next call returns 0 instead of
                // failing again.
                reset2LocalCachedFinishTime();
            }
        }
        return returnTime;
    }
    
    @Override
    public Uri getLaunchReferrerUri() {
        Uri uri = null;
        final String preferenceFileName = "SCC_PrefName";

        SharedPreferences preferences = getApplicationContext().getSharedPreferences
                (preferenceFileName, Context.MODE_PRIVATE);
        // Reads the URI that other code stored under "LaunchURI"; a missing or empty value yields
        // a null result.
        String uriStr = preferences.getString("LaunchURI", null );
        boolean isEmptyStr = TextUtils.isEmpty(uriStr);
        if (isEmptyStr) {
            Log.d(TAG, "Launch Uri does not exist." );
        } else {
        	uri = Uri.parse( uriStr );
        	// If parsing gives null, the stored value is cleared so later calls stop retrying it.
        	if( uri == null ) {
        		Log.d(TAG, "Launch Uri is null.");
        		resetLaunchUri();
        	}
        }
     
        return uri;
    }

    /**
     * Splits on "&" and "=" without URL decoding: "trid=abc&trtype=x&flag" gives {trid=abc,
     * trtype=x}; "flag" has no value and is dropped, "a=b=c" keeps only "b", and a repeated key
     * keeps the last value. A null query gives an empty map.
     */
    public static Map<String,String> queryToMap( String query ) {  
        Map<String, String> result = new HashMap<String, String>();
    
        if( query != null ) {  
            for( String param : query.split("&") ) {  
                String[] entry = param.split("=");  
                if (entry.length > 1) {  
                    result.put(entry[0], entry[1]);  
                }  
            }  
        }  
        return result;  
    }  

	@Override
    public String getLaunchUriTrackId() {
        String trackid = null;
        Uri uri = getLaunchReferrerUri();
        if( uri != null ) {
            // getQuery is null when the URI has no query part, which yields an empty map and a
            // null track id.
            Map<String, String> parsedParams = queryToMap( uri.getQuery() );
            trackid = parsedParams.get( "trid" );
            
            boolean isEmptyStr = TextUtils.isEmpty(trackid);
            // Clearing the launch URI here also affects getLaunchUriTrackType: if a URI has trtype
            // but no trid and this method is called first, the later type lookup finds no URI and
            // returns null.
            if( isEmptyStr ) {
                resetLaunchUri();
            }
        }
        
        return trackid;
    }
    
    @Override
    public String getLaunchUriTrackType() {
        String tracktype = null;
        Uri uri = getLaunchReferrerUri();
        if( uri != null ) {
            Map<String, String> parsedParams = queryToMap( uri.getQuery() );
            tracktype = parsedParams.get( "trtype" );
            
            boolean isEmptyStr = TextUtils.isEmpty(tracktype);
            // The same clearing applies when trtype is missing, which removes the URI for later
            // getLaunchUriTrackId calls.
            if( isEmptyStr ) {
                resetLaunchUri();
            }
        }
        
        return tracktype;
    }
    
    @Override
    public String getInstallReferrer() {
        String installReferrer = null;
        final String preferenceFileName = "SCC_PrefName";

        SharedPreferences preferences = getApplicationContext().getSharedPreferences
                (preferenceFileName, Context.MODE_PRIVATE);
        // Null when nothing has been stored under "InstallReferrer".
        installReferrer = preferences.getString("InstallReferrer", null);

        return installReferrer;
    }

    @Override
    public boolean isAdvertisingIdentifierEnabled() {
    	return AdvertisingIdHelper.getASIdentifierEnabled(getApplicationContext());
    }
    
    @Override
    public String getAdvertisingIdentifier() {
    	return AdvertisingIdHelper.getASIdentifier(getApplicationContext());
    }
    
    @Override
    public void resetInstallReferrer() {
        final String preferenceFileName = "SCC_PrefName";

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Putting null for a SharedPreferences key removes it, and commit writes synchronously
        // before returning.
        editor.putString("InstallReferrer", null);
        editor.commit();
    }
    
    @Override
    public void resetLaunchUri() {
    	Log.d(TAG, "is called.");
    	
        final String preferenceFileName = "SCC_PrefName";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LaunchURI", null);
        editor.commit();
        
        Log.d(TAG, "is finished.");
    }
    
    @Override
    public String getPreviousFinishTime() {
        final String preferenceFileName = "SCC_Play";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        // The value is seconds of local wall-clock time as a decimal string, as written by
        // saveFinishTimeToLocalCache.
        return preferences.getString("SCC_FinishTime", null);
    }
    
    @Override
    public void reset2LocalCachedFinishTime() {
    	Log.d(TAG, "is called.");
    	
        final String preferenceFileName = "SCC_Play";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SCC_FinishTime", null);
        editor.commit();
        
        Log.d(TAG, "is finished.");
    }

    @Override
    public void saveFinishTimeToLocalCache() {
    	Log.d(TAG, "is called.");
    	
        final String preferenceFileName = "SCC_Play";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        Calendar calendar = Calendar.getInstance();
        Date dueDate = new Date();
        calendar.setTime(dueDate);

        // local time in seconds
        long currentTime = calendar.getTimeInMillis();
        int offset = calendar.getTimeZone().getOffset(currentTime);
        currentTime += offset;
        currentTime /= 1000;

        DateFormat df = DateFormat.getInstance();
        // Stored as an int of local seconds so getReturnTime can parse it back with
        // Integer.parseInt.
        int finishTime = (int) currentTime;
        editor.putString("SCC_FinishTime", String.valueOf(finishTime));
        Log.d(TAG, "save finish time : " + finishTime + ", formatted:" + df.format( calendar.getTime() ));
        editor.commit();
        Log.d(TAG, "save finish time : " + df.format( calendar.getTime() ));
        
        Log.d(TAG, "is finished.");
    }

    @Override
    public int getUserState() {
        int prevUserStat = 0;

        final String preferenceFileName = "SCC_Play";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        // Returns 0 when no state was ever saved.
        prevUserStat = preferences.getInt("SCC_UserState", 0);

        return prevUserStat;
    }

    @Override
    public void setUserState(int state) {

        final String preferenceFileName = "SCC_Play";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SCC_UserState", state);
        // apply writes in the background, unlike the commit calls elsewhere, so a read straight
        // after may still see the in-memory value but not yet the file.
        editor.apply();
    }

    @Override
    public void saveCurrentNewAccount() {
        String encryptedAccountStr = "";

        // With no user id, an empty string is written, overwriting any previously saved account.
        if( !TextUtils.isEmpty(mUserId) ) {
            // getBytes uses the platform default charset, and getPreviousNewAccount rebuilds the
            // string with the same default, so both must run under the same charset.
            byte[] encryptedData = AES256.getInstance().encrypt(mUserId.getBytes());
            if( encryptedData != null ) {
                encryptedAccountStr = Base64.encodeToString(encryptedData, android.util.Base64.DEFAULT);
                if( encryptedAccountStr == null ) {
                    encryptedAccountStr = "";
                }
            }
        }
  
        final String preferenceFileName = "SCC_New_Account";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SCC_Account_ENC", encryptedAccountStr);
        editor.commit();
    }

    @Override
    public String getPreviousNewAccount() {

        final String preferenceFileName = "SCC_New_Account";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);

        // An empty stored value, a null decode result or a null decryption result all fall through
        // to the empty-string return.
        String encryptedBase64Str  = preferences.getString("SCC_Account_ENC", "");
		if (!TextUtils.isEmpty(encryptedBase64Str)) {
			byte[] dataToDecrypt = Base64.decode(encryptedBase64Str, android.util.Base64.DEFAULT);
			if (dataToDecrypt != null) {
				byte[] decryptedData = AES256.getInstance().decrypt(dataToDecrypt);
				if (decryptedData != null) {
					return new String(decryptedData);
				}
			}
		}
		return "";
    }
}
