/*
 * Sends analytics payloads to a server by appending an endpoint path to `mServerIP` and posting
 * the body asynchronously through `HttpClient.aSyncPost`. Most bodies are JSON strings encrypted
 * with `Encrypt.getEncrypt` keyed by the context's app id. Heartbeat and new-account send an empty
 * body, and offline indexes send plain text. Each response's stream, status code and exception go
 * to the caller's `Listener` when one is given. The request headers are rebuilt from the context
 * before every request and again on each user-change event received through the Otto bus.
 */
package com.linecorp.common.android.growthy;

import com.squareup.otto.Subscribe;

import com.linecorp.common.android.growthy.httpclient.HttpClient;
import com.linecorp.game.commons.android.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCommunicater {
    public static final String TAG = ServerCommunicater.class.getName();

    /**
     * Endpoint paths begin with '/' and are appended directly, so a trailing slash here would
     * produce a double slash.
     */
    public String mServerIP = null;
    public GrowthyContext mContext = null;
    /**
     * Replaced by a new map on every rebuild rather than edited, so a map already passed to a
     * request is not changed afterwards.
     */
    public HashMap<String, String> mHttpHeaders = null;

    /**
     * Called once per request with whatever `HttpClient` reports, which may be a null stream with
     * an exception.
     */
    public static interface Listener {
        void onResultServer(InputStream result, int code, Exception e);
    }

    public ServerCommunicater(String serverIP, GrowthyContext context) {
        mServerIP = serverIP;
        mContext = context;
        // Builds headers immediately, so the context must already yield an app id and device
        // information.
        updateHttpHeaders();
    }

    public String getServerIP() {
        return mServerIP;
    }

    public void setServerIP(String serverIP) {
        mServerIP = serverIP;
    }

    /**
     * Sends {"adTrackId": id, "isAdTrack": flag}, storing the caller's flag value unchanged. If
     * building the JSON fails, nothing is sent and the listener is never called.
     */
    public void sendAdvertisingID(String adID, boolean isLimitAdTrackingEnabled, Listener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("adTrackId", adID);
            json.put("isAdTrack", isLimitAdTrackingEnabled);
            sendRequestAsyncPost(mServerIP + "/v2/common/ad-track", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }
    
    /**
     * Events are posted in list order as one encrypted JSON array; an empty list sends an
     * encrypted "[]".
     */
    public void sendEvents(List<JSONObject> events, Listener listener) {
        JSONArray jsonArr = new JSONArray();
        for (JSONObject json : events) {
            jsonArr.put(json);
        }
        sendRequestAsyncPost(mServerIP + "/v2/event", null, Encrypt.getEncrypt(mContext.getAppId(), jsonArr.toString()), listener);
    }

    public void sendHeartbeat(Listener listener) {
        // The body is empty and goes out unencrypted.
        sendRequestAsyncPost(mServerIP + "/v2/common/heartbeat", null, "", listener);
    }

    public void sendInstallReferrer(String installReferrer, Listener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("referrer", installReferrer);
            sendRequestAsyncPost(mServerIP + "/v2/event/install", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }   

    /**
     * Posts {"type", "trackId"}; a JSON error means no request and no listener call.
     */
    public void sendLaunchReferrer(String type, String trackId, Listener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("trackId", trackId);
            sendRequestAsyncPost(mServerIP + "/v2/event/launch", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }   

    /**
     * Like the heartbeat, this sends an empty, unencrypted body.
     */
    public void sendNewAccount(Listener listener) {
        sendRequestAsyncPost(mServerIP + "/v2/common/new-account", null, "", listener);
    }

    public void sendOfflineIndexes(List<String> indexes, Listener listener) {
        // Headers are refreshed here because this path uses the five-argument overload, which
        // skips the refresh.
        updateHttpHeaders();
        String url = mServerIP + "/offline/bulk";
        // Copies the shared headers so the extra content type header applies only to this request.
        HashMap<String, String> h = new HashMap<String, String>(mHttpHeaders);
        h.put("Content-type", "plain/text");
        StringBuilder builder = new StringBuilder();
        // Joins indexes with '\n' and no trailing newline: ["a","b","c"] becomes "a\nb\nc", and an
        // empty list gives an empty body.
        for (int i = 0; i < indexes.size(); i++) {
            builder.append(indexes.get(i));
            if (i < indexes.size() - 1) {
                builder.append('\n');
            }
        }
        sendRequestAsyncPost(url, null, h, builder.toString(), listener);
    }   

    /**
     * Posts {"playTime": value} encrypted; a JSON error means no request and no listener call.
     */
    public void sendPlayTime(long playTime, Listener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("playTime", playTime);
            sendRequestAsyncPost(mServerIP + "/v2/common/time/play", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }   

    /**
     * Same encrypted array format as `sendEvents`, sent to the present-receive path.
     */
    public void sendPresentReceivedEvents(List<JSONObject> events, Listener listener) {
        JSONArray jsonArr = new JSONArray();
        for (JSONObject json : events) {
            jsonArr.put(json);
        }
        sendRequestAsyncPost(mServerIP + "/v2/event/present/receive", null, Encrypt.getEncrypt(mContext.getAppId(), jsonArr.toString()), listener);
    }

    /**
     * Same encrypted array format as `sendEvents`, sent to the present-send path.
     */
    public void sendPresentSentEvents(List<JSONObject> events, Listener listener) {
        JSONArray jsonArr = new JSONArray();
        for (JSONObject json : events) {
            jsonArr.put(json);
        }
        sendRequestAsyncPost(mServerIP + "/v2/event/present/send", null, Encrypt.getEncrypt(mContext.getAppId(), jsonArr.toString()), listener);
        
    }
   
    public void sendProfile(JSONObject data, boolean modifyCount, Listener listener) {
        String query = "";
        // When set, a bare "?update" query flag is appended, giving a URL ending in
        // "/v2/profile?update".
        if (modifyCount) {
            query += "?update";
        }
        sendRequestAsyncPost(mServerIP + "/v2/profile" + query, null, Encrypt.getEncrypt(mContext.getAppId(), data.toString()), listener);
    }

    /**
     * Posts {"returnTime": value} encrypted; a JSON error means no request and no listener call.
     */
    public void sendReturnTime(long returnTime, Listener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("returnTime", returnTime);
            sendRequestAsyncPost(mServerIP + "/v2/common/time/return", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }   

    /**
     * Same encrypted array format as `sendEvents`, sent to the sequence path.
     */
    public void sendSequentialEvents(List<JSONObject> events, Listener listener) {
        JSONArray jsonArr = new JSONArray();
        for (JSONObject json : events) {
            jsonArr.put(json);
        }
        sendRequestAsyncPost(mServerIP + "/v2/event/sequence", null, Encrypt.getEncrypt(mContext.getAppId(), jsonArr.toString()), listener);
    }

    private void sendRequestAsyncPost(String url, Map<String, String> reqParam, String body, Listener listener) {
        // The rebuild before each post picks up a changed app id or device information.
        updateHttpHeaders();
        sendRequestAsyncPost(url, reqParam, mHttpHeaders, body, listener);
    }

    private void sendRequestAsyncPost(String url, Map<String, String> reqParam, Map<String, String> header,
            String body, final Listener listener) {
        HttpClient.aSyncPost(false, url, reqParam, header, body, new HttpClient.Response() {
            @Override
            public void onResponse(InputStream result, int code, Exception e) {
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + code);
                // A null listener makes the request fire-and-forget; the response is only logged.
                if (listener != null) {
                    listener.onResultServer(result, code, e);
                }
            }

        });
    }

    /**
     * The app id header goes in clear, while the device user-agent string is encrypted with the
     * app id as key.
     */
    private void updateHttpHeaders() {
        String growthyUA = DeviceInfos.getGrowthyUa(mContext);
        Log.d(TAG, "X-Growthy-UA : " + growthyUA);

        mHttpHeaders = new HashMap<String, String>();
        mHttpHeaders.put("X-Growthy-App-ID", mContext.getAppId());
        mHttpHeaders.put("X-Growthy-UA", Encrypt.getEncrypt(mContext.getAppId(), growthyUA));
    }

    /**
     * Runs only if this instance has been registered on an Otto bus, and then rebuilds the headers
     * for later requests.
     */
    @Subscribe
    public void onGrowthyUserChanged(GrowthyUserChangedEvent event) {
        updateHttpHeaders();
    }
}
