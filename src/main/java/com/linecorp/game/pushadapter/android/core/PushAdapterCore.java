/*
 * Registers a device's push details with a server and keeps the last successfully registered
 * values in private SharedPreferences, each field encrypted with AES128. registerClientInfo first
 * compares the incoming values with the decrypted stored ones and returns without any request when
 * all four match. Otherwise it builds a JSON body and headers, records the request's values in
 * pushAdapterDeviceInfo and sends them through the Server given to setServer. The response
 * callback writes those captured values to preferences only when the server reports success.
 * setServer must run before registerClientInfo, because server starts out null.
 */
package com.linecorp.game.pushadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.pushadapter.android.constant.PushAdapterConstants;
import com.linecorp.game.pushadapter.android.http.domain.ReqRegisterBody;
import com.linecorp.game.pushadapter.android.http.domain.ResRegisterBody;
import com.linecorp.game.pushadapter.android.service.Server;

import javax.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class PushAdapterCore {

    public static final String TAG = "PushAdapterCore"; 

    public static final String PREF_PUSH_ADAPTER_CORE = "PushAdapterCore_Prefs";
    /**
     * Passed as the seed to each AES128 encrypt and decrypt call here, so stored fields are
     * written and read with the same value.
     */
    public static final int ENCRYPTION_SEED = 75007610;
    
    // deviceInfo is updated to SharedPreference when success!
    @Nullable
    public volatile PushAdapterDeviceInfo pushAdapterDeviceInfo;
    
    /**
     * Opened in the constructor with MODE_PRIVATE and holds the four encrypted fields under the
     * keys deviceId, MID, languageCd and countryCd.
     */
    public volatile SharedPreferences prefsPushAdapter;

    public final String serverUrl;

    public final int connectionTimeout;

    public final Context applicationContext;

    /**
     * With HTML escaping disabled, characters such as <, > and & in body fields are written into
     * the JSON as they are rather than as unicode escapes.
     */
    public Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Nullable public volatile
    Server server;
    
    /**
     * A null preferences object ends construction with an Error, not an exception. The application
     * context is kept for the AES128 calls, and server stays null until setServer is called.
     */
    public PushAdapterCore(String serverUrl, int connectionTimeout, Context context){
    	LGEnsure.logParams(TAG, "new PushAdapterCore", "serverUrl", serverUrl, "connectionTimeout", connectionTimeout, "context", context, "version",PushAdapterConstants.getVersion());
    	this.prefsPushAdapter 
    	 	= context.getSharedPreferences(PREF_PUSH_ADAPTER_CORE, Context.MODE_PRIVATE);
    	if(prefsPushAdapter == null)
    		throw new Error("failed to get private shared preferences from context given to PushAdapterCore!");
    	this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.applicationContext = context.getApplicationContext();
    }
    
    /**
     * Never returns null. Any field that could not be read or decrypted comes back as an empty
     * string, which isDeviceInfoDuplicated treats as nothing stored.
     */
    private PushAdapterDeviceInfo getDeviceInfoFromSharedPreference(){
    	LGEnsure.logParams(TAG, "getDeviceInfoFromSharedPreference");
    	
    	String encDeviceId = "", encMid = "", encLangCd = "", encCountryCd = "";
    	String deviceId = "", mid = "", langCd = "", countryCd = "";
    	
    	encDeviceId = prefsPushAdapter.getString("deviceId", "");
    	encMid = prefsPushAdapter.getString("MID", "");
    	encLangCd = prefsPushAdapter.getString("languageCd", "");
    	encCountryCd = prefsPushAdapter.getString("countryCd", "");
    	
    	// Decryption runs only when all four stored strings are non-empty, so on first run, or
    	// after a partial write, the result holds four empty strings.
    	if(encDeviceId.length() > 0 && encMid.length() > 0 && encLangCd.length() > 0 && encCountryCd.length() > 0){
    		try{
    			deviceId	= AES128.decrypt(applicationContext, ENCRYPTION_SEED, encDeviceId);
    			mid			= AES128.decrypt(applicationContext, ENCRYPTION_SEED, encMid);
    			langCd		= AES128.decrypt(applicationContext, ENCRYPTION_SEED, encLangCd);
    			countryCd	= AES128.decrypt(applicationContext, ENCRYPTION_SEED, encCountryCd);
    		}catch(Exception e){
    			e.printStackTrace();
    			Log.e(TAG, "Could not get stored deviceInfo. e:" + e.toString());
    		}
    	}
		PushAdapterDeviceInfo pushAdapterDeviceInfo
			= new PushAdapterDeviceInfo(
					LGEnsure.notNull(deviceId, ""),
					LGEnsure.notNull(mid, ""),
					LGEnsure.notNull(langCd, ""),
					LGEnsure.notNull(countryCd, ""));
		Log.d(TAG, "GET - stored DeviceInfo:" + pushAdapterDeviceInfo);

		return pushAdapterDeviceInfo;
    }

	/**
	 * Returns true only when every stored field is non-empty and each one equals its input
	 * exactly, using case-sensitive String.equals. A null input never matches. Any stored empty
	 * field returns false, so a fresh install always leads to a request.
	 */
	private boolean isDeviceInfoDuplicated(String inputDeviceId, String inMid, String inLanguageCode, String inCountryCode){
	    Log.d(TAG, "is called.");
	    PushAdapterDeviceInfo prevPushAdapterDeviceInfo = getDeviceInfoFromSharedPreference();
	    if(TextUtils.isEmpty(prevPushAdapterDeviceInfo.getDeviceId())
	    		|| TextUtils.isEmpty(prevPushAdapterDeviceInfo.getMid())
	    		|| TextUtils.isEmpty(prevPushAdapterDeviceInfo.getLangCd())
	    		|| TextUtils.isEmpty(prevPushAdapterDeviceInfo.getCountryCd())){
	       	Log.d(TAG, "The previous stored deviceInfo might have an empty field.");
	        return false;
	    }
	    Log.d(TAG, "previous deviceInfo:" + prevPushAdapterDeviceInfo + ", inputDeviceId:" + inputDeviceId + ", inMid:" + inMid + ", inLanguageCode:" + inLanguageCode + ", inCountryCode:" + inCountryCode);
	    if(prevPushAdapterDeviceInfo.getDeviceId().equals(inputDeviceId)
	    		&& prevPushAdapterDeviceInfo.getMid().equals(inMid)
	    		&& prevPushAdapterDeviceInfo.getLangCd().equals(inLanguageCode)
	    		&& prevPushAdapterDeviceInfo.getCountryCd().equals(inCountryCode)){
	        Log.d(TAG, "inputDeviceInfo is the duplicated with the previous deviceInfo.");
	        return true;
	    }
	    return false;
	}

	/**
	 * All four values are encrypted before any putString call. If one encryption throws, nothing
	 * is put, and the commit below leaves the previously stored values in place.
	 */
	private void setDeviceInfoToSharedPreference(PushAdapterDeviceInfo inPushAdapterDeviceInfo){
	    Log.d(TAG, "is called.");

	    SharedPreferences.Editor editor = prefsPushAdapter.edit();
	    try {
	        String encDeviceId = AES128.encrypt(applicationContext, ENCRYPTION_SEED, inPushAdapterDeviceInfo.getDeviceId());
	        String encMid = AES128.encrypt(applicationContext, ENCRYPTION_SEED, inPushAdapterDeviceInfo.getMid());
	        String encLangCd = AES128.encrypt(applicationContext, ENCRYPTION_SEED, inPushAdapterDeviceInfo.getLangCd());
	        String encCountryCd = AES128.encrypt(applicationContext, ENCRYPTION_SEED, inPushAdapterDeviceInfo.getCountryCd());
	        Log.d(TAG, "SET - DeviceInfo:" + inPushAdapterDeviceInfo.toString() + ", encDeviceId:" + encDeviceId);
	        editor.putString("deviceId", encDeviceId);
	        editor.putString("MID", encMid);
	        editor.putString("languageCd", encLangCd);
	        editor.putString("countryCd", encCountryCd);
	    } catch (Exception e) {
	    	Log.e(TAG, "Could not store deviceInfo. e:" + e.toString());
	    }
	    // commit writes synchronously on the calling thread, which here is the response callback.
	    editor.commit();

	    Log.d(TAG, "is finished.");
	}
    
	/**
	 * Overwrites the shared volatile field on every call, so a later registerClientInfo can
	 * replace it before an earlier response arrives.
	 */
	private void temporaryStoreDeviceInfo(ReqRegisterBody inReqRegisterBody){
		LGEnsure.logParams(TAG, "temporaryStoreDeviceInfo", "reqRegisterBody", inReqRegisterBody);
		PushAdapterDeviceInfo pushAdapterDeviceInfo
		= new PushAdapterDeviceInfo(
				inReqRegisterBody.deviceId(),
				inReqRegisterBody.mid(),
				inReqRegisterBody.langCd(),
				inReqRegisterBody.countryCd());
		this.pushAdapterDeviceInfo = pushAdapterDeviceInfo;
		Log.d(TAG, "pushAdapterDeviceInfo is set: " + pushAdapterDeviceInfo);
	}
	
	/**
	 * A null pushNotiType throws NullPointerException at the length check. An empty one is sent
	 * empty, and any other value, such as "fcm", is sent as "gcm".
	 */
	public void registerClientInfo(final String txid, String commonDeviceUUID, final String appId, String mid, String deviceId, String pushNotiType, String languageCode, String countryCode) {
		
		// a non-empty push type is always sent as "gcm"
		if(pushNotiType.length() != 0){
			pushNotiType = "gcm";
		}
		
		LGEnsure.logParams(TAG, "registerClientInfo", "txid", txid , "appId", appId, "mid", mid, "deviceId", deviceId, "commonDeviceUUID", commonDeviceUUID);

		// Only deviceId, mid, language and country take part in the duplicate check. A change in
		// appId, pushNotiType or commonDeviceUUID alone sends no new request.
		boolean isDeviceIdDuplicated = isDeviceInfoDuplicated(deviceId, mid, languageCode, countryCode);
		if(isDeviceIdDuplicated){
    		Log.d(TAG, "[registerClientInfo] isDeviceIdDuplicated is true");
			return;
		}

		LGEnsure.logParams(TAG, "registerClientInfo>noti", "valuePushNotiType", pushNotiType, "countryCode", countryCode, "languageCode", languageCode);
		
		HttpReqParams params = new HttpReqParams();
		// The body's values are the source for the info recorded next, so the stored info matches
		// exactly what was sent.
		ReqRegisterBody reqRegisterBody		
		= ReqRegisterBody.create(appId, deviceId, mid, pushNotiType, countryCode, languageCode);
		// Set before the request; the callback stores the info of its own request.
		temporaryStoreDeviceInfo(reqRegisterBody);
		final PushAdapterDeviceInfo requestedDeviceInfo = this.pushAdapterDeviceInfo;

		Log.d(TAG, "registerClientInfo data :" + gson.toJson(reqRegisterBody));
		// The body is serialized again here; an empty string is the fallback entity.
		params.setEntity(LGEnsure.notNull(gson.toJson(reqRegisterBody), ""));

		// txid goes out as the request id, and commonDeviceUUID, not the body's deviceId, goes out
		// as the X-Linegame-DeviceId header.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(PushAdapterConstants.HTTP_CONTENT_TYPE_KEY, PushAdapterConstants.HTTP_CONTENT_TYPE_VALUE);
		headers.put(PushAdapterConstants.HTTP_LGAPP_REQUEST_ID_KEY, txid);
		headers.put("X-Linegame-AppId", appId);
		headers.put("X-Linegame-DeviceId", commonDeviceUUID);
		// server is null until setServer has been called, and registerPushServer below needs it
		// set.
		params.setHeaders(headers);

        
        // The callback stores the info captured at this call, not a later call's.
        server.registerPushServer(true, txid, params, new ResultListener() {
			// Every path through this callback returns false, whatever the outcome.
			@Override
			public boolean recv(Response data) {
				LGEnsure.logParams(TAG, "recv", "txid", txid , "data", data);
				
				String resultTxid = data.txid();
				HttpResData httpResData = data.httpResData();
				long resultCode = data.code();
				Exception e = data.e();
		    	// HTTP_OK is a Long and resultCode a long, so the comparison unboxes and compares
		    	// values, not references.
		    	if(PushAdapterConstants.HTTP_OK != resultCode){
		            if(httpResData != null) {
		            	Log.d(TAG, "HTTP_NOT_OK[1], received httpResData.body:" + httpResData.body());
			            if(e != null) {
			                Log.e(TAG, "HTTP_NOT_OK[1], received e:" + e.toString());
			            }
		            } else {
		                if(e != null) {
		                    Log.d(TAG, "HTTP_NOT_OK[2], received httpResData.body is null. Code:" + resultCode, e);
		                } else {
		                    Log.d(TAG, "HTTP_NOT_OK[2], received httpResData.body is null. Code:" + resultCode);
		                }
		            }
		    		return false;
		    	}

        		if(httpResData == null){
		    		Log.e(TAG, "HTTP_OK[0], but received httpResData is null.");
		    		return false;
		    	}
        		Log.d(TAG, "received body:" + httpResData.body());

        		if(httpResData.body() == null){
	            	Log.e(TAG, "HTTP_OK, but received httpResData.getResBody() is :" + httpResData.body());
	                return false;
	            }

	            ResRegisterBody resRegisterBody
        			= gson.fromJson(httpResData.body(), ResRegisterBody.type);
	            
	            // Only a reported success persists the info captured for this request. On failure
	            // the stored info stays unchanged, so the same values are not treated as
	            // duplicates next time and the registration is sent again.
	            if(resRegisterBody.success()) {
	                Log.d(TAG, "registerPushServer is successed. txid:" + resultTxid);
	                
	                if(requestedDeviceInfo == null)
	                	Log.e(TAG, "PushAdapterDeviceInfo null! cannot set info to shared preferences!");
	                else
	                	setDeviceInfoToSharedPreference(requestedDeviceInfo);
	            } else {
	                Log.e(TAG, "PushServer server error. resBody:" + resRegisterBody);
	            }

	            return false;
			}
		});

  }
    
    /**
     * The server receives the URL and timeout before it is published to the volatile field, so a
     * reader of server never sees it unconfigured. PushModule.providesPresentCore is what calls
     * this.
     */
    public void setServer(Server server){
    	server.setServerInfo(serverUrl, connectionTimeout);
    	this.server = server;
    }
}
