/*
 * Sends one guest-login HTTP POST on its own thread and hands the result to an Android Handler.
 * The constructor copies the app id, UUID, authorization flag and request type from the auth info,
 * adds a scheme to the server URL if it lacks one, and builds the app-id and device-id headers.
 * prepareToSendAuthRequest then picks the add-user or refresh-token endpoint and builds the
 * salted, hashed JSON body. run posts it through executeHttpPostConnection and sends a Message
 * whose what is the request type, arg1 the status code and obj the body, so
 * prepareToSendAuthRequest has to be called before start.
 */
package com.linecorp.game.guestlogin.android.service;

import android.os.Handler;
import android.os.Message;

import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.guestlogin.android.constant.ConstantInfo;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthInfo;
import com.linecorp.game.guestlogin.android.domain.HttpResData;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GuestLoginAuthService
 * Thread that sends the guest login add-user or refresh-token request
 * and reports the result to the given Handler.
 */
public class GuestLoginAuthService extends Thread implements Runnable {

    public final static String TAG = GuestLoginAuthService.class.getName();

    public static final String PROTOCOL_NAME = "https://";

    /**
     * Receives the result Message in run; a null Handler makes run throw at obtainMessage.
     */
    public Handler mHandler = null;

    /**
     * Headers are set in the constructor and the JSON entity in prepareToSendAuthRequest;
     * executeHttpPostConnection reads all three parts.
     */
    public HttpReqParams httpReqParams = null;
    /**
     * Filled by executeHttpPostConnection and read back by run right after the call.
     */
    public HttpResData httpResData = null;

    // guestLoginAuthInfo
    public boolean isAlreadyAuthorized = false;
    /**
     * True only while run is doing its work, so a run that finds it already true does nothing.
     */
    public boolean isRunning = false;

    /**
     * Only ADD_USER and REFRESH_TOKEN lead to a request; with any other value
     * prepareToSendAuthRequest builds nothing and run sends no message.
     */
    public int sendRequestType = 0;

    public String strAppId = "";
    public String strUUID = "";
    /**
     * Stays empty until prepareToSendAuthRequest matches one of its two cases.
     */
    public String strURL = "";

    // Request URL
    public String strServerAddress = "";

    // Connection Timeout Value user set.
    public int connTimeout = 0;


    /**
     * Constructor of GuestLoginAuthService class.
     *
     * @param guestLoginAuthInfo    GuestLoginAuthInfo value
     * @param callback              Application Callback function(Handler object)
     * @param strServerUrl          Server Information for Guest Login
     * @param commonDeviceUUID      Device UUID
     * @param connTimeout           Connection Timeout length user setting
     *
     */
    public GuestLoginAuthService(GuestLoginAuthInfo guestLoginAuthInfo, Handler callback, String strServerUrl,
            String commonDeviceUUID, int connTimeout) {
        Log.d(TAG, "constructor is called. authInfo:" + guestLoginAuthInfo +
                ", handler:" + callback +
                ", serverUrl:" + strServerUrl +
                ", commonDeviceUUID:" + commonDeviceUUID +
                ", connectionTimeout:" + connTimeout);

        mHandler = callback;

        StringBuffer serverUrl = new StringBuffer();
        serverUrl.append(strServerUrl);

        // Adds the https scheme only when the URL names no scheme; an http:// URL stays http://.
        if(!strServerUrl.startsWith(PROTOCOL_NAME) && !strServerUrl.startsWith("http://")) {
            serverUrl.insert(0, PROTOCOL_NAME);
        }

        strServerAddress = serverUrl.toString();

        this.connTimeout = connTimeout;

        // guestLoginAuthInfo is used here without a null check, so a null value throws before the
        // null check in prepareToSendAuthRequest is ever reached.
        this.isAlreadyAuthorized = guestLoginAuthInfo.isAlreadyAuthorized();
        this.sendRequestType = guestLoginAuthInfo.getRequestType();
        this.strAppId = guestLoginAuthInfo.getStrAppID();
        this.strUUID = guestLoginAuthInfo.getStrUUID();
        this.httpReqParams = new HttpReqParams();
        this.httpResData = new HttpResData();

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Linegame-AppId", this.strAppId);
        headerMap.put("X-Linegame-DeviceId", commonDeviceUUID);
        this.httpReqParams.setHeaders(headerMap);
        // The params map starts empty and nothing in this class adds to it; the request data
        // travels in the JSON entity.
        this.httpReqParams.setParams(new HashMap<String, String>());

        Log.d(TAG, "constructor is finished.");

    }

    /**
     * Execute HttpPost Connection with API
     *
     */
    private void executeHttpPostConnection() {

        // The user-set timeout is passed to HttpClient as a count of seconds.
        HttpClient.setConnectionTimeout(this.connTimeout, TimeUnit.SECONDS);

        final Response response = HttpClient.syncPost(!this.strURL.startsWith("http://"), this.strURL, LGTxid.get(), this.httpReqParams.getParams(),
                this.httpReqParams.getHeaders(), this.httpReqParams.getEntity());

        // The Long status code is narrowed to int for the Message's arg1.
        this.httpResData.setResCode(response.code().intValue());
        this.httpResData.setResBody(response.httpResData().body());
        // Records when the response arrived; run only logs it.
        this.httpResData.setResTime(System.currentTimeMillis());

    }

    /**
     * Returns the SHA-256 hash of the base string as lowercase hex.
     *
     * @param base base string
     * @return A hashed base string, or an empty string on failure.
     */
    private String getHashString(final String base) {
        Log.d(TAG, "is called.");

        String hashString = "";

        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(base.getBytes("UTF-8"));
            final byte[] digest = messageDigest.digest();
            // Each digest byte becomes two lowercase hex digits, padded with a leading zero when
            // needed (0x0A gives "0a"), so the 32-byte SHA-256 digest gives 64 characters.
            final StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(digest[i] & 0xFF);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            hashString = hexString.toString();
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        Log.d(TAG, "hashString:" + hashString);
        Log.d(TAG, "is finished.");

        return hashString;

    }

    /**
     * Prepares to process the request from Platform SDK
     * to the GuestLogin related server API.
     *
     * @param guestLoginAuthInfo GuestLoginAuthInfo
     */
    public void prepareToSendAuthRequest(GuestLoginAuthInfo guestLoginAuthInfo) {
        Log.d(TAG, "is called. guestLoginAuthInfo:" + guestLoginAuthInfo);
        if(guestLoginAuthInfo == null) {
            Log.e(TAG, "guestLoginAuthInfo is null");
        }
        else {
            JSONObject json = new JSONObject();
            try {

                // The refresh case needs an authorized user, and the add-user case an unauthorized
                // one. Any other combination leaves strURL and the entity unchanged, so run posts
                // to whatever strURL already holds.
                if(this.isAlreadyAuthorized && this.sendRequestType == GuestLoginAuthInfo.REFRESH_TOKEN) {
                    this.strURL = this.strServerAddress + "/" + ConstantInfo.apiPath.get("refreshToken")
                                    + this.strAppId + "/" + this.strUUID;
                    Log.i(TAG, "strURL :" + this.strURL);

                    final String strRefreshToken = guestLoginAuthInfo.getStrRefreshToken();
                    // The salt is sent in the JSON and is also part of the hashed string, so the
                    // server can recompute the hash.
                    final long randomVal = new SecureRandom().nextLong();
                    json.put("refreshToken", strRefreshToken);
                    json.put("salt", randomVal);
                    json.put("hash",
                            this.getHashString(this.strAppId + this.strUUID + strRefreshToken + randomVal+this.strUUID.substring(13, 20)));
                    this.httpReqParams.setEntity(json.toString());

                } else if((!this.isAlreadyAuthorized) && this.sendRequestType == GuestLoginAuthInfo.ADD_USER) {
                    this.strURL = this.strServerAddress + "/" + ConstantInfo.apiPath.get("addUser")
                            + this.strAppId + "/" + this.strUUID;
                    Log.i(TAG, "strURL :" + this.strURL);

                    // The cast keeps only the low 32 bits of the random long, so this salt is an
                    // int that may be negative, unlike the full long salt used for refresh.
                    final int randomVal = (int)new SecureRandom().nextLong();
                    json.put("salt", randomVal);
                    json.put("hash",
                            this.getHashString(this.strAppId + this.strUUID + randomVal + this.strUUID.substring(13, 20)));
                    Log.i(TAG, "body : " + json.toString());
                    this.httpReqParams.setEntity(json.toString());

                }

            } catch (JSONException jsone) {
                jsone.printStackTrace();
                Log.e(TAG, "JSONException occurred", jsone);
            }

        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public void run() {
        // The thread is created without a Runnable target, so Thread.run here has nothing to call.
        super.run();

        Log.d(TAG, "run start. isRunning :" + this.isRunning);

        if(!isRunning) {
            this.setRunning(true);

            int resCode = 0;
            // Always 0; it only fills arg2 of the Message.
            int reserved = 0;
            String body = "";

            switch (this.sendRequestType) {

                case GuestLoginAuthInfo.ADD_USER: {
                    Log.d(TAG, "run ADD_USER :" + this.strURL);

                    executeHttpPostConnection();
                    resCode = this.httpResData.getResCode();
                    body = this.httpResData.getResBody();

                    Log.d(TAG, "run ADD_USER receive:" + resCode + ", resTime:" + this.httpResData.getResTime());

                    // obtainMessage returns a pooled Message bound to this Handler, and
                    // sendMessage delivers it on the Handler's own thread.
                    Message addUserMsg = mHandler.obtainMessage();
                    addUserMsg.what = GuestLoginAuthInfo.ADD_USER;
                    addUserMsg.arg1 = resCode;
                    addUserMsg.arg2 = reserved;
                    addUserMsg.obj = body;
                    mHandler.sendMessage(addUserMsg);

                }
                break;
                case GuestLoginAuthInfo.REFRESH_TOKEN: {
                    Log.d(TAG, "run REFRESH_TOKEN :" + this.strURL);

                    executeHttpPostConnection();
                    resCode = this.httpResData.getResCode();
                    body = this.httpResData.getResBody();

                    Log.d(TAG, "run REFRESH_TOKEN :" + resCode
                            + ", resTime:" + this.httpResData.getResTime());

                    Message refreshTokenMsg = mHandler.obtainMessage();
                    refreshTokenMsg.what = GuestLoginAuthInfo.REFRESH_TOKEN;
                    refreshTokenMsg.arg1 = resCode;
                    refreshTokenMsg.arg2 = reserved;
                    refreshTokenMsg.obj = body;
                    mHandler.sendMessage(refreshTokenMsg);

                }
                break;
                // For an unknown request type no request is sent and the Handler never hears back.
                default:
                    break;
            }

            // Reset so that a later run call can send again.
            this.setRunning(false);

        }

        Log.d(TAG, "run end. " + " isRunning :" + this.isRunning);
    }

}
