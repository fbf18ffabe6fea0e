/*
 * Stores the signed-in account's MID, access token, refresh token and expiry in a private
 * SharedPreferences file, encrypting each string with AES128, and derives the authorization state
 * from the stored MID. Network calls go through the Server given to setServer: verify posts an
 * encrypted "mid,accessToken" string to obtain a game token, and getMergeData packs several API
 * requests into one merge request keyed by paths from AuthAdapterConstants.apiPath, then maps each
 * per-path result back to its request name. The game token is held in a volatile field that verify
 * and verify-bearing merges update, and merges without verify need it to be non-empty. The
 * preferences handle is static and assigned by the constructor; while it is null, each
 * stored-value accessor returns an empty, zero or false result or does nothing. Results reach
 * callers both through the on_resp predicate and as a returned Optional.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewCompatHCMr;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerResBase;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResGetRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResGetScore;
import com.linecorp.game.authadapter.android.domain.InnerResGetSortedScoresWithId;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerResPresentMetaData;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqMergeData;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.ResGetVerify;
import com.linecorp.game.authadapter.android.domain.ResMerge;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.authadapter.android.service.Server;
import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Combines per-instance configuration (app id, locale, server settings, game token) with static
 * shared state (the preferences handle and the Gson instance), so every instance reads and writes
 * the same stored credentials.
 */
public final class AuthAdapterCore {

	/**
	 * Maps the numeric state from getAuthorizationState to a label: 1 and 2 get their own fixed
	 * labels, and 0 or any other value falls to "NONE". A missing preferences handle or an MID
	 * that fails to decrypt therefore also reads as "NONE".
	 */
	public String getStrAuthorizationState() {
		String strAuthState = "";
		switch (getAuthorizationState()) {
		case 1:
			strAuthState = "LINE";
			break;
		case 2:
			strAuthState = "GUEST";
			break;
		default:
			strAuthState = "NONE";
			break;
		}

		return strAuthState;
	}

    public static final String TAG = AuthAdapterCore.class.getSimpleName();

    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    	/**
    	 * Application context taken in the constructor; it is the context argument to every AES128
    	 * encrypt and decrypt call in this class.
    	 */
    	public final Context applicationContext;
        public final String appId;
        public final String acceptLanguage;
        public final String countryCode;

        /**
         * Sent in the game-token header of merge and verify requests. It starts empty and is
         * replaced by addSetGameToken after a verify response, and by the merge listener when a
         * merge included verify. Volatile so a value written inside a listener callback is visible
         * to later readers on other threads.
         */
        public volatile String gameToken = "";

        public final String serverUrl;
        public final int connectionTimeout;
        public final int asyncWaitTimeout;

        /**
         * Replaced in the constructor by the app id, country code, accept-language and JSON
         * content-type headers; makeHeaders copies this map and adds the per-call headers to the
         * copy.
         */
        public Map<String, String> base_headers = ImmutableMap.of();

        public String getGameToken() {
          return gameToken;
        }

        /**
         * Null until setServer runs. verify, getMergeData and setServerUrl dereference it without
         * a check, so setServer must be called before any of them.
         */
        @Nullable
        public volatile Server server;

        /**
         * Pushes the constructor's url and timeouts into the server before publishing it in the
         * field, so the first request made through the field already uses those settings.
         */
        public void setServer(Server server) {
          server.setServerInfo(serverUrl, connectionTimeout, asyncWaitTimeout);
          this.server = server;
        }

        /**
         * Changes only the server's url. The final serverUrl field keeps the constructor value,
         * which is why the log prints that value as the old one even after earlier calls.
         */
        public void setServerUrl(String url) {
          Log.d(TAG, "called setServerUrl. old:" + serverUrl + ", new:" + url);
          server.setServerUrl(url);
        }

        // =============================================================================================
        @Nullable
        public static SharedPreferences prefs_loginAuth = null;
        public static final String PREF_AUTH_ADAPTER_CORE = "AuthAdapter_Prefs";

        /**
         * Passed unchanged to every AES128 encrypt and decrypt call, so each stored value is read
         * back with the same seed it was written with.
         */
        public static final int ENCRYPTION_SEED = 75007600;

        /**
         * Count of hours; checkExpiresDate multiplies it out to milliseconds.
         */
        public static final Integer REFRESH_TIME_THRESHOLD = 72; // 3days

        /**
         * Fills the shared request fields in place and returns the same object, so verify can call
         * it for its side effect alone and ignore the result.
         */
        private ReqBase initReqBase(ReqBase req, String txid) {
          req.setTxid(txid);
          req.setAppId(appId);
          req.setCountryCode(countryCode);
          req.setAcceptLanguage(acceptLanguage);
          return req;
        }

        /**
         * Returns true when the stored expiry is at most 72 hours ahead or already past. Example:
         * an expiry 48 hours ahead gives ldiff 172,800,000 ms, which is not above 259,200,000 ms,
         * so the result is true; 96 hours ahead gives 345,600,000 ms and false. With nothing
         * stored, getExpiresDate gives 0, ldiff is negative and the result is true.
         */
        public boolean checkExpiresDate() {
          Log.d(TAG, "is called");

          Boolean refresh = false;

          Date now = new Date(System.currentTimeMillis());

          Date expires = new Date(getExpiresDate());

          Log.d(TAG, "Current date:" + now.toString() + ", expires date:" + expires.toString());

          Long now_time = now.getTime();
          Long expires_time = expires.getTime();

          // Negative once the expiry has passed; a negative gap still satisfies the check below,
          // so an expired token always asks for a refresh.
          Long ldiff = expires_time - now_time;

          // hours converted to milliseconds
          Long threshold = (long) (AuthAdapterCore.REFRESH_TIME_THRESHOLD * 60 * 60 * 1000);

          if (ldiff <= threshold) {
            Log.d(TAG, "Need to refresh!!! now:" + now.getTime() + ", expires:" + expires.getTime() + ", ldiff:" + ldiff);
            refresh = true;
          }

          Log.d(TAG, "return value is :" + refresh);

          Log.d(TAG, "is finished");
          return refresh;

        }

        // ==============================================================

        public AuthAdapterCore(String serverUrl, Integer connectionTimeout, Integer asyncWaitTimeout, Context context, String appId, String countryCode,
          String acceptLanguage) {

            // Assigns the static handle, so building any instance replaces the handle that every
            // existing instance reads and writes.
            prefs_loginAuth = context.getSharedPreferences(AuthAdapterCore.PREF_AUTH_ADAPTER_CORE, Context.MODE_PRIVATE);

          LGEnsure.logParams(TAG, "<constructor> AuthAdapterCore", "serverUrl", serverUrl, "connectionTimeout", connectionTimeout, "asyncWaitTimeout", asyncWaitTimeout,
            "context", context, "appId", appId, "countryCode", countryCode, "acceptLanguage", acceptLanguage, "version", AuthAdapterConstants.getVersion());
          // ImmutableMap.of throws NullPointerException on a null value, so appId, countryCode and
          // acceptLanguage must all be non-null.
          this.base_headers = ImmutableMap.of("X-LGServer-AppId", appId, "X-LGServer-CountryCode", countryCode, "X-LGServer-AcceptLanguage", acceptLanguage,
            "Content-Type", "application/json");
          this.appId = appId;
          this.countryCode = countryCode;
          this.acceptLanguage = acceptLanguage;
          this.serverUrl = serverUrl;
          this.connectionTimeout = connectionTimeout;
          this.asyncWaitTimeout = asyncWaitTimeout;
          // Only the application context is kept, not the context passed in.
          this.applicationContext = context.getApplicationContext();

            // Runs last because getMID reads prefs_loginAuth and decrypts with applicationContext,
            // both of which are set only above.
            ViewCompatHCMr.e(0, getMID(), 0);
        }

        /**
         * Decrypts the stored access token. An empty string comes back when the handle is null,
         * when nothing is stored, and when decryption throws, so the return value alone cannot
         * tell those cases apart.
         */
        public String getAccessToken() {
            String token = "";
            if (prefs_loginAuth == null) {
                Log.e(TAG, "prefs_loginAuth null!");
                return token;
            }

            String encryptedToken = prefs_loginAuth.getString("accessToken", "");
            if (encryptedToken.length() > 0) {
                try {
                    token = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedToken);
                } catch (Exception ex) {
                    Log.e(TAG, "Could not decrypt data. e:" + ex.toString());
                    return "";
                }
            }
            return token;
        }

        /**
         * Same pattern as getAccessToken for the refresh token: empty string for a null handle, an
         * empty stored value or a decryption failure.
         */
        public String getRefreshToken() {
            String token = "";
            if (prefs_loginAuth == null) {
                Log.e(TAG, "prefs_loginAuth null!");
                return token;
            }

            String encryptedToken = prefs_loginAuth.getString("refreshToken", "");
            if (encryptedToken.length() > 0) {
                try {
                    token = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedToken);
                } catch (Exception ex) {
                    Log.e(TAG, "Could not decrypt data. e:" + ex.toString());
                    return "";
                }
            }
            return token;
        }

        /**
         * Same pattern for the MID; getAuthorizationState reads the same key but classifies the
         * decrypted value instead of returning it.
         */
        public String getMID() {
            String token = "";
            if (prefs_loginAuth == null) {
                Log.e(TAG, "prefs_loginAuth null!");
                return token;
            }

            String encryptedToken = prefs_loginAuth.getString("MID", "");
            if (encryptedToken.length() > 0)
                try {
                    token = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedToken);
                } catch (Exception ex) {
                    Log.e(TAG, "Could not decrypt data. e:" + ex.toString());
                    return "";
                }
            return token;
        }

    /**
     * Epoch milliseconds written by setAuthInfo; 0 when never written, after resetStoredAuthInfo,
     * or while the handle is null.
     */
    public long getExpiresDate() {
        if (prefs_loginAuth == null) {
            Log.e(TAG, "prefs_loginAuth null!");
            return 0;
        }

        return prefs_loginAuth.getLong("expiresDate", 0);
    }

        /**
         * Builds the verify request: headers come from makeHeaders and the body is the Gson JSON
         * of the request object, with an empty string used if serialization yields null.
         */
        private HttpReqParams makeHttpReqParams(ReqBase reqData, String inGameToken, String inDeviceId) {
          HttpReqParams params = new HttpReqParams();
          params.setHeaders(makeHeaders(inGameToken, inDeviceId));

          String strEntityParams = gson.toJson(reqData);
          String entity = LGEnsure.notNull(strEntityParams, "");
          params.setEntity(entity);
          Log.d(TAG, "Entity:" + params.getEntity());
          return params;
        }

        /**
         * Copies base_headers first because that map is immutable, then adds the game-token,
         * app-id and device-id headers to the copy. Content-Type is put again with the same value
         * the base already holds.
         */
        private Map<String, String> makeHeaders(String inGameToken, String deviceId) {
          Map<String, String> headers = new HashMap<String, String>(base_headers);
          headers.put("X-LGApp-GameToken", inGameToken);
          headers.put("X-Linegame-AppId", appId);
          headers.put("X-Linegame-DeviceId", deviceId);
          headers.put("Content-Type", "application/json");
          return headers;
        }

        /**
         * Builds the merge request with the JSON of the path-to-ReqMergeData map as body. When
         * verify is not part of the merge and no game token is held, it returns params with
         * neither headers nor body set.
         */
        private HttpReqParams makeHttpReqParams(String txid, boolean includeVerify, String deviceId, Map<String, ReqMergeData> inMap) {
          Log.d(TAG, "is called. inMap:" + String.valueOf(inMap));

          HttpReqParams params = new HttpReqParams();
          if (!includeVerify && TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, " GameToken is null. You should do verifing at once.");
            return params;
          }

          // Unlike makeHeaders, the base headers are not included here. ImmutableMap.of throws
          // NullPointerException on null values, so gameToken and deviceId must be non-null.
          params.setHeaders(ImmutableMap.of("X-LGApp-GameToken", gameToken, "X-Linegame-AppId", appId, "X-Linegame-DeviceId", deviceId,
            "Content-Type", "application/json"));

          String strJsonBody = gson.toJson(inMap);
          LGEnsure.assertNotNull(strJsonBody);
          Log.d(TAG, "strJsonBody:" + strJsonBody);
          params.setEntity(strJsonBody);

          return params;
        }

        /**
         * Repeats clientId until it fills 16 characters. Example: a 6-character id gives 16 / 6 =
         * 2 full copies (12 characters) plus its first 16 % 6 = 4 characters. An id of 16 or more
         * characters is cut to its first 16. An empty id makes the division throw
         * ArithmeticException.
         */
        @Deprecated
        private String generate16byteKey(String clientId) {
          String key = "";
          if (clientId.length() >= 16) {
            key = clientId.substring(0, 16);
          }
          else {
            StringBuilder keyPool = new StringBuilder();
            for (int i = 0; i < (16 / clientId.length()); i++) {
              keyPool.append(clientId);
            }
            keyPool.append(clientId.subSequence(0, (16 % clientId.length())));
            key = keyPool.toString();
          }
          LGEnsure.assertNotNull(key);

          return key;
        }

        // ==================== Merge operations.

        private static final String METHOD_POST = "POST";
        private static final String METHOD_GET = "GET";

        /**
         * Shared absent value used as the data of verify responses that carry no VerifyData.
         */
        public static Optional<VerifyData> VERIFYDATA_ABSENT = Optional.<VerifyData> absent();
        public static TypeToken<ResGetVerify> VERIFY_TYPE_TOKEN = new TypeToken<ResGetVerify>() {
        };

        /**
         * Shared absent value used as the data of merge responses that carry no parsed map.
         */
        public static Optional<Map<String, Object>> MERGE_DATA_ABSENT = Optional.<Map<String, Object>> absent();
        /**
         * Used to read a 403 merge body as a generic map; Gson reads JSON numbers in such maps as
         * Double, which the 403 branch relies on when it casts statusCode.
         */
        public static final Type merge_error_response_map_type = new TypeToken<Map<String, Object>>() {
        }.getType();

        @Nullable
        private final <U, V extends InnerResBase & HasData<U>> U parseExtract(ResMerge resMerge, Class<V> typeClass, U defaultVal) {
          if (typeClass == null) {
            throw new NullPointerException();
          }
          // Canonicalizes the class into a Type so the JsonElement overload of fromJson can be
          // used with it.
          Type type = $Gson$Types.canonicalize(typeClass);

          @SuppressWarnings("UnusedDeclaration")
          Class<?> aClass = $Gson$Types.getRawType(type);

          U result = defaultVal;
          if (resMerge.getCode() == HttpURLConnection.HTTP_OK) {
            @SuppressWarnings("unchecked")
            V innerResBase = (V) gson.fromJson(resMerge.getData(), type);
            if (innerResBase != null && Math.round(innerResBase.getStatusCode()) == 0) {
              result = innerResBase.getData();
            }
          }
          return result;
        }

        @Nullable
        private final <U, V extends InnerResBase & HasData<U>> U parseExtract(ResMerge resMerge, TypeToken<V> tt, U defaultVal) {

          U result = defaultVal;
          if (resMerge.getCode() == HttpURLConnection.HTTP_OK) {
            @SuppressWarnings("unchecked")
            V innerResBase = (V) gson.fromJson(resMerge.getData(), tt.getType());
            if (innerResBase != null && Math.round(innerResBase.getStatusCode()) == 0) {
              result = innerResBase.getData();
            }
          }
          return result;
        }

        public static final Type _mapss_tt = new TypeToken<Map<String, String>>() {
        }.getType();
        public static final Map<String, String> _empty_ssmap = ImmutableMap.of();
        public static final JsonObject empty_json_object = gson.fromJson("", JsonObject.class);

        /**
         * Round-trips an object through a JSON tree into a string map so its fields can become
         * query parameters; a null result falls back to the shared empty map.
         */
        private Map<String, String> toMapStringString(Object in) {
          JsonElement reqE = gson.toJsonTree(in);
          return LGEnsure.notNull(gson.<Map<String, String>> fromJson(reqE, _mapss_tt), _empty_ssmap);
        }

        /**
         * getAsJsonObject throws IllegalStateException when the value does not serialize to a JSON
         * object, for example a plain String or a list, so every value passed here must be
         * object-like.
         */
        private JsonObject toJsonObject(Object in) {
          JsonElement reqE = gson.toJsonTree(in);
          JsonObject jsonObject = reqE.getAsJsonObject();
          return LGEnsure.notNull(jsonObject, empty_json_object);
        }

        public static final Map<String, String> default_post_headers = ImmutableMap.of("Content-Type", "application/json");

        /**
         * Reads the stored access token on each call, so a token stored by setAuthInfo is picked
         * up by the next merge.
         */
        private Map<String, String> access_token_headers() {
          return ImmutableMap.of("X-Line-ChannelToken", getAccessToken());
        }

        /**
         * ImmutableMap.of throws on null values, so all four ReqBase fields must be set, as
         * initReqBase does.
         */
        private Map<String, String> make_get_headers(ReqBase req) {
          return ImmutableMap.of(//
            "X-LGServer-AcceptLanguage", req.getAcceptLanguage(),//
            "X-LGServer-AppId", req.getAppId(),//
            "X-LGServer-CountryCode", req.getCountryCode(),//
            "X-LGServer-RequestID", req.getTxid());
        }

        /**
         * Request names sent as POST with the request object as JSON body; every other known name
         * below is sent as GET.
         */
        public static final Set<String> post_reqs = new HashSet<String>(Arrays.asList("verify", "getScore", "getScores", "getPrevScores", "getRankingMeta"));

        /**
         * Turns the caller's name-to-request map into a path-to-ReqMergeData map. Known names take
         * their path from apiPath and get a method, headers and queries chosen by name and value
         * type. getPresentMeta adds the content id to its path. Any other name passes through
         * keyed by the name itself and is described by its METHOD, BODY, HEADERS and QUERIES
         * entries. Entries whose value is null or of an unexpected type are dropped.
         */
        private Map<String, ReqMergeData> makeReqMergeData(String serverUrl, Map<String, Object> inMap) {
          Map<String, ReqMergeData> reqMap = new HashMap<String, ReqMergeData>();

          // serverUrl is only logged; the keys of the result are apiPath values or custom names.
          LGEnsure.logParams(TAG, "makeReqMergeData", "serverUrl", serverUrl, "inMap", inMap);

          for (Map.Entry<String, Object> req : inMap.entrySet()) {
            final String reqKey = req.getKey();
            final Object reqValue = req.getValue();

            String rawUrl = AuthAdapterConstants.apiPath.get(reqKey);
            // A name missing from apiPath, such as a custom query, gets placeholder text naming
            // it; the custom branch below keys its entry by name and never uses that path.
            String path = LGEnsure.notNull(rawUrl, "no path for " + reqKey);

            Log.d(TAG, "reqKey :" + reqKey + ", apiPath:" + path);

            // Null values are skipped before any branch, so such names are left out of the merge
            // entirely.
            if (reqValue == null) {
              Log.d(TAG, "reqKey :" + reqKey + ", value empty.");
              continue;
            }

            ReqMergeData item = new ReqMergeData();

            Map<String, String> headers;
            if (post_reqs.contains(reqKey)) {
              item.setMethod(METHOD_POST);
              JsonObject body = toJsonObject(reqValue);
              item.setBody(body);
              headers = default_post_headers;
            }
            else if ("getProfile".equals(reqKey)) {
              if (reqValue instanceof String) {
                item.setMethod(METHOD_GET);

                String inputAccessToken = (String) reqValue;
                inputAccessToken = LGEnsure.notNull(inputAccessToken, "");
                if (inputAccessToken.length() == 0) {
                  Log.d(TAG, "merge getProfile inputAccessToken is empty!");
                }
                else if (inputAccessToken.equals(getAccessToken())) {
                  Log.d(TAG, "merge getProfile inputAccessToken is same with the saved token.");
                }
              }
              else {
                continue;
              }
              headers = access_token_headers();
            }
            else if ("getFriends".equals(reqKey)) {
              if (reqValue instanceof ReqGetFriends) {
                item.setMethod(METHOD_GET);
                item.setQueries("?" + HttpUtils.makeParamString(toMapStringString(reqValue)));
                headers = access_token_headers();
              }
              else {
                continue;
              }
            }
            else if ("getChannelFriends".equals(reqKey)) {
              if (reqValue instanceof ReqGetFriends) {
                item.setMethod(METHOD_GET);
                item.setQueries("?" + HttpUtils.makeParamString(toMapStringString(reqValue)));
                headers = access_token_headers();
              }
              else {
                continue;
              }
            }
            else if ("getPresentMeta".equals(reqKey)) {
              if (reqValue instanceof ReqPresentMeta) {
                item.setMethod(METHOD_GET);
                ReqPresentMeta reqPresentMeta = (ReqPresentMeta) reqValue;
                String contentId = reqPresentMeta.getContentId();
                if (contentId == null || contentId.length() <= 0) {
                  contentId = "@all";
                }
                String subPath = contentId;
                Map<String, String> headers_value = make_get_headers(reqPresentMeta);
                JsonObject headers_json = toJsonObject(headers_value);
                item.setHeaders(headers_json);
                item.setQueries("");
                reqMap.put(path + subPath, item);
              }
              continue;
            }
            else if ("getPendingCount".equals(reqKey)) {
              if (reqValue instanceof ReqBase) {
                item.setMethod(METHOD_GET);
                headers = make_get_headers((ReqBase) reqValue);
              }
              else {
                continue;
              }
            }
            else {
              Log.i(TAG, "custom query put into merge with request key: " + reqKey);
              @SuppressWarnings("unchecked")
              Map<String, Object> reqValueObj = (Map<String, Object>) reqValue;
              
              Object method = reqValueObj.get("METHOD");
              LGEnsure.assertNotNull(method);
              item.setMethod((String) method);

              Object body = reqValueObj.get("BODY");
              LGEnsure.assertNotNull(body);
              JsonObject body_json = toJsonObject(body);
              LGEnsure.assertNotNull(body_json);
              item.setBody(body_json);
              
              Object headers_value = reqValueObj.get("HEADERS");
              LGEnsure.assertNotNull(headers_value);
              JsonObject headers_json = toJsonObject(headers_value);
              LGEnsure.assertNotNull(headers_json);
              item.setHeaders(headers_json);
              
              Object queries_value = reqValueObj.get("QUERIES");
              LGEnsure.assertNotNull(queries_value);
              // QUERIES is cast straight to String, so it must be a String value, for example
              // "?a=1", or an empty string.
              item.setQueries((String) queries_value);
              
              reqMap.put(reqKey, item);
              continue;
            }

            // Shared tail for the POST names, getProfile, getFriends, getChannelFriends and
            // getPendingCount: headers become a JSON object and the entry is keyed by the bare
            // path.
            item.setHeaders(toJsonObject(headers));

            reqMap.put(path, item);
          }
          return reqMap;
        }

        /**
         * The merge response body is a JSON object whose keys are request paths and whose values
         * are per-request sub-responses.
         */
        public static final Type merge_resp_body_type_token = new TypeToken<Map<String, JsonObject>>() {
        }.getType();

        private static final Integer ERROR_UNKNOWN_CODE = 0;
        private static final String ERROR_UNKNOWN_STR = "";

        /**
         * Default value for every known request name, copied into each parse result so names
         * missing from the response still map to an empty value of their usual type.
         * parseMergeData also uses its key set to tell known names from others when the HTTP code
         * is not 200.
         */
        public static final Map<String, Object> _empty_parsed_map = ImmutableMap.<String, Object> builder()
          .putAll(
            ImmutableMap.<String, Object> of("getScore", ImmutableList.of(), "getScores", ImmutableList.of(),
              "getPrevScores", ImmutableList.of(), "getRankingMeta", ImmutableList.of(), "getProfile",
              InnerProfile.create("", "", "", "")))
          .putAll(
            ImmutableMap.<String, Object> of("getFriends", InnerFriendsList.__empty_value, "getChannelFriends", InnerFriendsList.__empty_value,
              "getPresentMeta", ImmutableList.of(), "getPendingCount", new InnerResPendingCount(), "error",
              InnerResError.create(ERROR_UNKNOWN_CODE, ERROR_UNKNOWN_STR)))
          .build();

        /**
         * Parses the merge body, turns each path key back into its request name through
         * generateKey, and decodes each sub-response with the type used for that name. Example: a
         * body with one entry under the getScore path, code 200 and inner statusCode 0, puts that
         * data list under "getScore", while every other known name keeps its default. The "error"
         * entry always ends as the unknown-code placeholder.
         */
        final Map<String, Object> parseMergeData(String inResData) {
          Map<String, Object> out;
          {
            Map<String, Object> result = new HashMap<String, Object>(_empty_parsed_map);

            // Gson returns null for an empty body, and entrySet then throws NullPointerException,
            // so inResData must hold a JSON object.
            Map<String, JsonObject> resData = gson.fromJson(inResData, merge_resp_body_type_token);
            for (Map.Entry<String, JsonObject> dataMapEntry : resData.entrySet()) {
              String resKey = dataMapEntry.getKey();
              String reqKey;
              ResMerge resMerge;

              if (resKey == null) {
                Log.d(TAG, "skipped a null key while parsing merge data");
                continue;
              }
              else {
                JsonObject dataMapEntryValue = dataMapEntry.getValue();

                resMerge = gson.fromJson(dataMapEntryValue, ResMerge.class);

                // A response key that is neither an apiPath value nor a matching present path
                // yields null and the entry is skipped; this includes entries sent under a custom
                // name.
                reqKey = generateKey(resKey);
                if (reqKey == null || reqKey.length() == 0) {
                  Log.d(TAG, "skipping entry with empty key.");
                  continue;
                }
              }

              Object parsedData;
              // Only names outside the defaults map get an empty JsonObject on a non-200 code;
              // known names go on to their own branch, each of which handles non-200 codes itself.
              if (resMerge.getCode() != HttpURLConnection.HTTP_OK && !_empty_parsed_map.containsKey(reqKey)) {
                Log.d(TAG, "bad return code (" + resMerge.getCode() + ") for key: " + reqKey);
                parsedData = new JsonObject();
              }
              else if ("getScore".equals(reqKey)) {
                parsedData = parseExtract(resMerge, InnerResGetScore.class, ImmutableList.of());
              }
              else if ("getScores".equals(reqKey) || "getPrevScores".equals(reqKey)) {
                parsedData = parseExtract(resMerge, InnerResGetSortedScoresWithId.class, ImmutableList.of());
              }
              else if ("getRankingMeta".equals(reqKey)) {
                parsedData = parseExtract(resMerge, InnerResGetRankingMetaInfo.class, ImmutableList.of());
              }
              else if ("getProfile".equals(reqKey)) {
                // A 200 sub-response is decoded straight into the profile type, with no inner
                // statusCode check; any other code gives the empty profile.
                parsedData = (resMerge.getCode() != HttpURLConnection.HTTP_OK) ? InnerProfile.create("", "", "", "") : gson.fromJson(resMerge.getData(), InnerProfile.type);
              }
              else if ("getFriends".equals(reqKey)) {
                parsedData = (resMerge.getCode() != HttpURLConnection.HTTP_OK) ? InnerFriendsList.__empty_value : gson.fromJson(resMerge.getData(), InnerFriendsList.type);
              }
              else if ("getChannelFriends".equals(reqKey)) {
                parsedData = (resMerge.getCode() != HttpURLConnection.HTTP_OK) ? InnerFriendsList.__empty_value : gson.fromJson(resMerge.getData(), InnerFriendsList.type);
              }
              else if ("getPresentMeta".equals(reqKey)) {

                // Starts as an empty list so a non-200 code, or a failed extraction inside
                // parseExtract, still gives parsePresentMeta an empty list to convert.
                List<InnerPresentMeta<JsonObject>> rawPresentMeta = ImmutableList.of();
                if (resMerge.getCode() == HttpURLConnection.HTTP_OK) {
                  rawPresentMeta = parseExtract(resMerge, new TypeToken<InnerResPresentMetaData<JsonObject>>() {
                  }, rawPresentMeta);
                }

                parsedData = parsePresentMeta(rawPresentMeta);
              }
              else if ("getPendingCount".equals(reqKey)) {
                // Reads statusCode, txid and statusMessage directly from the data; if any is
                // missing, get returns null and the chained call throws.
                if (resMerge.getCode() == HttpURLConnection.HTTP_OK) {
                  JsonObject merge_data = resMerge.getData();
                  float statusCode = merge_data.get("statusCode").getAsFloat();
                  String txid = merge_data.get("txid").getAsString();
                  String statusMessage = merge_data.get("statusMessage").getAsString();
                  if (statusCode != 0) {
                    // failed status: report zero pending counts
                    InnerResPendingCount failedCount = new InnerResPendingCount();
                    failedCount.setTxid(txid);
                    failedCount.setStatusCode((double) statusCode);
                    failedCount.setStatusMessage(statusMessage);
                    InnerPendingCount zeroCounts = new InnerPendingCount();
                    zeroCounts.setUser(0.0);
                    zeroCounts.setAdmin(0.0);
                    failedCount.setData(zeroCounts);
                    parsedData = failedCount;
                  }
                  else {
                    parsedData = gson.fromJson(resMerge.getData(), InnerResPendingCount.class);
                  }
                }
                else {
                  parsedData = new InnerResPendingCount();
                }
              }
              else {
                // Reached for names in apiPath but without their own branch, such as verify when
                // its sub-response code is 200; the raw data object is stored as it is.
                parsedData = resMerge.getData();
                Log.d(TAG, "unhandled case. key:" + reqKey + ", value:" + resMerge.getData());
              }

              result.put(reqKey, parsedData);
            }
            // Overwrites any "error" value taken from the response, so parsed maps always report
            // the unknown-code placeholder here.
            result.put("error", InnerResError.create(ERROR_UNKNOWN_CODE, ERROR_UNKNOWN_STR));

            out = result;
          }
          return out;
        }

        /**
         * Pairs the raw response with its parsed form so getMergeData can hold the latest merge
         * result in one AtomicReference.
         */
        static final class RawAndParsed {

            public RawAndParsed() {
                // Placeholder with code -1 and absent data, so a holder built with it is never
                // null when logged before any response arrives.
                raw = Response.create("", null, -1L, null);
                parsed = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, Optional.<Map<String, Object>>absent(), -1L, "", ParsedResponse.NO_EXCEPTION);
            }

            public RawAndParsed(Response raw, ParsedResponse<Map<String, Object>> parsed) {
                this.raw = raw;
                this.parsed = parsed;
            }

            @Nullable
            public final Response raw;
            @Nullable
            public final ParsedResponse<Map<String, Object>> parsed;
        }

        /**
         * Copies each present meta and converts sourceData and text from JSON objects to string
         * maps. A null field, or one that prints as an empty JSON string ("\"\""), gives an empty
         * map; anything else goes through parseBodyStr, which needs a JSON object at top level.
         */
        private List<InnerPresentMeta<Map<String, String>>> parsePresentMeta(List<InnerPresentMeta<JsonObject>> rawPresentMeta) {
          List<InnerPresentMeta<Map<String, String>>> presentMeta = new ArrayList<InnerPresentMeta<Map<String, String>>>(rawPresentMeta.size());
          for (InnerPresentMeta<JsonObject> from : rawPresentMeta) {
            InnerPresentMeta<Map<String, String>> to = new InnerPresentMeta<Map<String, String>>();
            to.setContentId(from.getContentId());
            to.setDuplicateMinimumIntervalMinutes(from.getDuplicateMinimumIntervalMinutes());
            to.setSourceType(from.getSourceType());
            to.setValid(from.getValid());

            Log.d(TAG, "from.sourceData:" + from.getSourceData());
            String sourceDataStr = ((from.getSourceData() != null) ? String.valueOf(from.getSourceData()) : "");
            Log.d(TAG, "sourceDataStr:" + sourceDataStr + ", length:" + sourceDataStr.length());
            // Example: sourceData printing as {"a":"1"} becomes a map with a → "1"; a JSON
            // primitive "" prints with its quotes and so matches the empty-string check.
            Map<String, String> sourceData = (TextUtils.isEmpty(sourceDataStr) || "\"\"".equals(sourceDataStr)) ? new HashMap<String, String>() : parseBodyStr(sourceDataStr);
            to.setSourceData(sourceData);

            Log.d(TAG, "from.text:" + from.getText());
            String textStr = ((from.getText() != null) ? String.valueOf(from.getText()) : "");
            Log.d(TAG, "textStr:" + textStr + ", length:" + textStr.length());
            Map<String, String> text = (TextUtils.isEmpty(textStr) || "\"\"".equals(textStr)) ? new HashMap<String, String>() : parseBodyStr(textStr);
            to.setText(text);

            presentMeta.add(to);
          }
          return presentMeta;
        }

        @Nullable
        private String generateKey(String requestUrl) {
          String lookupResult = AuthAdapterConstants.apiPath.inverse().get(requestUrl);
          if (lookupResult != null) {
            return lookupResult;
          }
          else if (requestUrl.length() >= 8 && "/Present".equals(requestUrl.substring(0, 8))) {
            if (requestUrl.length() >= 22 && AuthAdapterConstants.apiPath.get("getPresentMeta").equals(requestUrl.substring(0, 22))) {
              return "getPresentMeta";
            }
            else if (AuthAdapterConstants.apiPath.get("getPendingCount").equals(requestUrl)) {
              return "getPendingCount";
            }
          }
          return null;
        }

        /**
         * Parses a cached merge response; the game token in it is only logged, not stored.
         */
        private ResultListener parsingCachedResponseListener(final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {
            return new ResultListener() {
            @Override
            public boolean recv(Response response) {

                    String txid = response.txid();
                    Long responseCode = response.code();
                    HttpResData httpResData = response.httpResData();

              LGEnsure.logParams(TAG, "parsingCachedResponseListener>recv", "txid", txid, "responseCode", responseCode, "on_resp", on_resp);

                // Each missing part (data, body, headers) is reported with
                // ERROR_RECEIVED_EMPTY_DATA and absent data; recv returns false in every branch,
                // including after a successful parse.
                if (httpResData == null) {
                  Log.e(TAG, "Received httpResData null.");
                  on_resp.apply(ParsedResponse.create(responseCode, MERGE_DATA_ABSENT, AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
                }
                else {
                  String resBody = httpResData.body();
                  if (resBody == null) {
                    Log.e(TAG, "Received httpResData.getResBody is null.");
                    on_resp.apply(ParsedResponse.create(responseCode, MERGE_DATA_ABSENT, AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data body.", ParsedResponse.NO_EXCEPTION));
                  }
                  else {
                    Map<String, List<String>> resHeaders = httpResData.headers();
                    if (resHeaders == null) {
                      Log.e(TAG, "Received httpResData.getResHeaders is null.");
                      on_resp.apply(ParsedResponse.create(responseCode, MERGE_DATA_ABSENT, AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data headers.", ParsedResponse.NO_EXCEPTION));
                    }
                    else {
                      // Unlike makeMergeResultListener, this listener only logs the game token and
                      // leaves the gameToken field as it is.
                      List<String> resGameToken = resHeaders.get("gameToken");
                      if (resGameToken == null || resGameToken.isEmpty()) {
                          Log.d(TAG, "parsingCachedResponseListener>recv (empty!!!)resGameToken:" + resGameToken);
                      }
                      else {
                          String cachedGameToken = resGameToken.get(0);
                          LGEnsure.assertNotNull(cachedGameToken);
                          Log.d(TAG, "parsingCachedResponseListener>recv cached gameToken:" + cachedGameToken);
                      }

                      Map<String, Object> parsed = parseMergeData(resBody);
                      // The txid is added to the map next to the request names, so callers find it
                      // under "txid".
                      parsed.put("txid", response.txid());

                      Log.i(TAG, "parsingCachedResponseListener> parse end");

                        on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.<Map<String, Object>>optional(parsed), 0L, "", ParsedResponse.NO_EXCEPTION));
                        Log.i(TAG, "parsingCachedResponseListener> apply end. ");
                    }
                  }
                }
                return false;
              }
            };
        }

        /**
         * Parses a merge response into the holder and takes over the game token when verify was part of the merge.
         */
        private ResultListener makeMergeResultListener(final AtomicReference<RawAndParsed> holder_for_parsed_value_if_common, final boolean includeVerify,
                                                       final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {

          return new ResultListener() {
            @Override
            public boolean recv(Response response) {

              RawAndParsed raw_and_parsed;

              String txid = response.txid();
              Long responseCode = response.code();
              HttpResData httpResData = response.httpResData();

              LGEnsure.logParams(TAG, "makeMergeResultListener>recv", "txid", txid, "responseCode", responseCode, "on_resp", on_resp);

              // On 200, each missing part sets errorMessage and falls through to the shared error
              // report after the nested ifs; only a complete parse returns true.
              if (HttpURLConnection.HTTP_OK == responseCode) {
                String errorMessage;
                if (httpResData == null) {
                  Log.e(TAG, "HTTP_OK, but received httpResData null.");
                  errorMessage = "Received an empty response data.";
                }
                else {
                  String resBody = httpResData.body();
                  if (resBody == null) {
                    Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is null.");
                    errorMessage = "Received an empty response data body.";
                  }
                  else {
                    Map<String, List<String>> resHeaders = httpResData.headers();
                    if (resHeaders == null) {
                      Log.e(TAG, "HTTP_OK, but received httpResData.getResHeaders is null.");
                      errorMessage = "Received an empty response data headers.";
                    }
                    else {
                        List<String> resGameToken;
                      // Only a merge that contains verify requires and takes over the gameToken
                      // header. Without that header it reports an error and returns before parsing
                      // the body, leaving gameToken unchanged.
                      if(includeVerify){
                            resGameToken = resHeaders.get("gameToken");
                          if (resGameToken == null || resGameToken.isEmpty()) {
                            Log.d(TAG, "getMergeData>recv (empty!!!)resGameToken:" + resGameToken);
                            Map<String, Object> merge_error_data = new HashMap<String, Object>();
                            merge_error_data.put("error", InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(), "Received an empty gameToken."));
                            on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.<Map<String, Object>>optional(merge_error_data), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty gameToken.", ParsedResponse.NO_EXCEPTION));
                            return false;
                          }
                          else {
                            String newGameToken = resGameToken.get(0);
                            LGEnsure.assertNotNull(newGameToken);
                            // Stored before the body is parsed, so later requests carry the new
                            // token even if parsing the body throws.
                            gameToken = newGameToken;
                          }
                      }

                        Log.d(TAG, "getMergeData>recv includeVerify:" + includeVerify);
                        Log.d(TAG, "getMergeData>recv gameToken:" + gameToken);

                        Map<String, Object> parsed = parseMergeData(resBody);
                        parsed.put("txid", response.txid());

                        Log.i(TAG, "getMergeData> parse end");

                  raw_and_parsed = new RawAndParsed(response,//
                    ParsedResponse.create(responseCode, LGEnsure.<Map<String, Object>> optional(parsed), 0L, "", ParsedResponse.NO_EXCEPTION));

                  Log.i(TAG, "getMergeData> holder set begin");
                  // The holder is set before on_resp runs, so it already holds this result while
                  // the callback executes.
                  holder_for_parsed_value_if_common.set(raw_and_parsed);
                  Log.i(TAG, "getMergeData> holder set end. apply begin.");

                  on_resp.apply(raw_and_parsed.parsed);
                  Log.i(TAG, "getMergeData> apply end. ");
                  return true;
                }
              }
                }
                // Shared report for the three missing-part cases above, carrying the matching
                // errorMessage in both the error entry and the ParsedResponse.
                Map<String, Object> merge_error_data = new HashMap<String, Object>();
                merge_error_data.put("error", InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(), errorMessage));
                on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.<Map<String, Object>>optional(merge_error_data), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, errorMessage,
                  ParsedResponse.NO_EXCEPTION));
              }
              else {

                Log.i(TAG, ">>>>>> recv data:" + response);
                Log.i(TAG, ">>>>>> recv resp:" + httpResData);

                // A 403 with a body is decoded as a map; statusCode arrives as Double, so its long
                // value becomes the ParsedResponse status. The error entry carries a fixed code
                // and message, while the server's statusCode and statusMessage go into the
                // ParsedResponse.
                if (403L == responseCode && !TextUtils.isEmpty(httpResData.body())) {
                  Map<String, Object> mergeResult = gson.<Map<String, Object>>fromJson(httpResData.body(), merge_error_response_map_type);
                    Double statusCodeDouble = (Double) mergeResult.get("statusCode");
                    Long apiStatusCode = statusCodeDouble.longValue();
                  String statusMessage = (String) mergeResult.get("statusMessage");

                    InnerResError merge_403_err = InnerResError.create(131584, "The access token was already expired.\n You should logout and remove the access token.");
                    Map<String, Object> parsed = new HashMap<String, Object>();
                    parsed.put("error", merge_403_err);
                    on_resp.apply(ParsedResponse.create(responseCode, LGEnsure.<Map<String, Object>>optional(parsed), apiStatusCode, statusMessage, ParsedResponse.NO_EXCEPTION));
                }
                else {
                    Log.d(TAG, ">>>> error.");
                  InnerResError merge_error = InnerResError.create(131344, "Can not get a userDefaultInfo.\n Please check your network connection and input parameter.");
                  Map<String, Object> parsed = new HashMap<String, Object>();
                  parsed.put("error", merge_error);
                  // Any other non-200 code hands the generic error map, on_resp and the raw
                  // response to ServerCommunicator.httpNotOk.
                  ServerCommunicator.httpNotOk(responseCode, TAG + ">makeMergeResultListener.", //
                    LGEnsure.<Map<String, Object>> optional(parsed), on_resp, response);
                }
              }
              return false;
            }

          };
        }

        @Deprecated
        public Optional<ParsedResponse<VerifyData>> verify(String inDeviceId, Predicate<ParsedResponse<VerifyData>> on_resp) {
            LGEnsure.logParams(TAG, "verify", "appId", appId, "gameToken", gameToken, "commonDeviceUUID", inDeviceId);

          Optional<ParsedResponse<VerifyData>> ret;

          if (getAuthorizationState() == 0) {
            Log.e(TAG, "You should do login first!");
              ParsedResponse<VerifyData> resp = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, VERIFYDATA_ABSENT,
            AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
              on_resp.apply(resp);
              ret = Optional.of(resp);
          }
          else {
            String txid = LGTxid.get();

            ReqVerifyData req = new ReqVerifyData();
            initReqBase(req, txid);

            // The app id is the key source for the encrypted verify string; the stored MID and
            // access token are its content.
            String req_str = this.getEncryptVerifyInfo(this.appId);

            req.setReqStr(req_str);

            HttpReqParams httpReqParams = makeHttpReqParams(req, gameToken, inDeviceId);
            Optional<Response> new_oresp = this.server.doLoginVerify(true, txid, httpReqParams,
              ServerCommunicator.makeListener(TAG + ">verify", AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, txid, VERIFYDATA_ABSENT, VERIFY_TYPE_TOKEN, gson, false, addSetGameToken(on_resp)));

            AtomicReference<ParsedResponse<VerifyData>> holder = new AtomicReference<ParsedResponse<VerifyData>>();
            // Runs the same parsing again on the returned response, writing into holder so the
            // method can also return the result; addSetGameToken sets gameToken again to the same
            // value.
            ServerCommunicator.makeListener(TAG + ">verify2", AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, txid, VERIFYDATA_ABSENT, VERIFY_TYPE_TOKEN, gson, false, addSetGameToken(new LGSetRefOnApply<>(holder)))
              .recv(new_oresp.get());

            ret = Optional.of(holder.get());
          }
          return ret;
        }

        /**
         * Wraps a callback so a response carrying VerifyData stores its game token, or an empty
         * string when that token is null, before the callback runs. Responses without data leave
         * gameToken as it was.
         */
        private Predicate<ParsedResponse<VerifyData>> addSetGameToken(final Predicate<ParsedResponse<VerifyData>> after) {
          return new Predicate<ParsedResponse<VerifyData>>() {
            @Override
            public boolean apply(ParsedResponse<VerifyData> input) {
              Optional<VerifyData> data = input.data();
              if (data.isPresent()) {
                gameToken = LGEnsure.notNull(data.get().getGameToken(), "");
              }
              return after.apply(input);
            }

            @Override
            public boolean equals(@Nullable Object o) {
              return super.equals(o);
            }
          };
        }

        /**
         * Checks, in order, that an account is signed in, that inMap is not empty, and that verify
         * is included or a game token is held; each failure applies and returns an error response
         * with an "error" entry. Otherwise it sends the merge with a listener bound to on_resp and
         * derives the return value from the returned Response. A 403 gives an invalid-login error,
         * other non-200 codes except 6003 are read from the server's cache, and 200 or 6003 are
         * parsed again into ref.
         */
        public Optional<ParsedResponse<Map<String, Object>>> getMergeData(String inTxid, String inDeviceId, Map<String, Object> inMap,
          Predicate<ParsedResponse<Map<String, Object>>> on_resp) {
            LGEnsure.logParams(TAG, "getMergeData", "txid", inTxid, "commonDeviceUUID", inDeviceId, "inMap", inMap);

          Optional<ParsedResponse<Map<String, Object>>> out;

          if (getAuthorizationState() == 0) {
            {
              Log.e(TAG, "You should do login first!");
              Map<String, Object> merge_error_data = new HashMap<String, Object>();
              merge_error_data.put("error", InnerResError.create(AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE.intValue(), "Invalid logged state. You should do login at once."));
              ParsedResponse<Map<String, Object>> merge_error_resp = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, LGEnsure.<Map<String, Object>> optional(merge_error_data),
                AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, "Invalid logged state. You should do login at once.", ParsedResponse.NO_EXCEPTION);
              on_resp.apply(merge_error_resp);
              out = Optional.of(merge_error_resp);
            }
          }
          else if (inMap.isEmpty()) {
            {
              Log.e(TAG, "You should check your input parameter!");
              Map<String, Object> merge_error_data = new HashMap<String, Object>();
              merge_error_data.put("error", InnerResError.create(AuthAdapterConstants.ERROR_INVALID_PARAMETER.intValue(), "Invalid input parameter. Please check your input parameters."));
              ParsedResponse<Map<String, Object>> merge_error_resp = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, LGEnsure.<Map<String, Object>> optional(merge_error_data),
                AuthAdapterConstants.ERROR_INVALID_PARAMETER, "Invalid input parameter. Please check your input parameters.", ParsedResponse.NO_EXCEPTION);
              on_resp.apply(merge_error_resp);
              out = Optional.of(merge_error_resp);
            }
          }
          else {

            Map<String, ReqMergeData> merge_reqs = makeReqMergeData(server.getUrl(), inMap);

            // Decided from the built requests, so a verify entry whose value was null, and which
            // was therefore skipped, does not count as included.
            boolean includeVerify = merge_reqs.keySet().contains((AuthAdapterConstants.apiPath.get("verify")));

            if (includeVerify || !TextUtils.isEmpty(gameToken)) {
              HttpReqParams httpReqParams = makeHttpReqParams(inTxid, includeVerify, inDeviceId, merge_reqs);
              LGEnsure.logParams(TAG, "getMergeData", "txid", inTxid, "includeVerify", includeVerify, "on_resp", on_resp);

              // Starts with the placeholder pair so the toString calls in the logs below work even
              // if the listener never sets it.
              final AtomicReference<RawAndParsed> holder_for_parsed_value_if_common = new AtomicReference<RawAndParsed>(new RawAndParsed());

              Log.d(TAG,"=========call server request start=========");
              ResultListener resultListener =  makeMergeResultListener(holder_for_parsed_value_if_common, includeVerify, on_resp);
              Optional<Response> oresp = server.doMerge(true, inTxid,//
                httpReqParams, resultListener);
              Log.d(TAG,"=========call server request end=========");

              Log.i(TAG, "check! holder_for_parsed_value_if_common.get().raw:" + holder_for_parsed_value_if_common.get().raw.toString());
              Log.i(TAG, "check! holder_for_parsed_value_if_common.get().parsed:" + holder_for_parsed_value_if_common.get().parsed.toString());
              Log.i(TAG, "[1]ref is called!!!! create ref.");

              final AtomicReference<ParsedResponse<Map<String, Object>>> ref = new AtomicReference<ParsedResponse<Map<String, Object>>>();

              Log.i(TAG, "[2]makes listener for return value. ref:" + ref);
              // 6003: the server answered from its cache
              if (oresp.isPresent() && oresp.get() != null && oresp.get().code() != HttpURLConnection.HTTP_OK && oresp.get().code() != 6003L) {
                // A 403 returned by doMerge gives the invalid-login error, the same one as the
                // not-signed-in case at the top.
                if (oresp.get().code() == 403L) {
                  {
                    Log.e(TAG, "You should do login first!");
                    Map<String, Object> merge_error_data = new HashMap<String, Object>();
                    merge_error_data.put("error",
                      InnerResError.create(AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE.intValue(), "Invalid logged state. You should do login at once."));
                    ParsedResponse<Map<String, Object>> merge_error_resp = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT,
                      LGEnsure.<Map<String, Object>> optional(merge_error_data), AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, "Invalid logged state. You should do login at once.",
                      ParsedResponse.NO_EXCEPTION);
                    on_resp.apply(merge_error_resp);
                    out = Optional.of(merge_error_resp);
                  }
                }
                else {
                  Log.d(TAG, "get response from cache========= start(http response is not ok.)");
                  // The cached response is parsed into ref through LGSetRefOnApply; out wraps
                  // whatever ref holds once recv returns.
                  ResultListener rl = parsingCachedResponseListener(new LGSetRefOnApply<>(ref));
                  rl.recv(server.getResponseFromCache(httpReqParams));
                  Log.d(TAG, "get response from cache========= end");
                  out = LGEnsure.optional(ref.get());

                  Log.i(TAG, "[3]ref is called!!!! ref:" + (ref.get() == null ? "didn't have data." : "has data."));
                }
              }
              else{
                  Log.d(TAG, "get response from server response start(http response is ok.)");
                  // Runs the merge listener a second time on the same response, aimed at ref, so
                  // the parse result can be returned; when verify is included this sets gameToken
                  // again to the same header value.
                  makeMergeResultListener(holder_for_parsed_value_if_common, includeVerify, new LGSetRefOnApply<>(ref)).recv(oresp.get());
                  Log.d(TAG, "get response from server response end");
                  out = LGEnsure.optional(ref.get());
                  Log.i(TAG, "[4]ref is called!!!! ref:" + (ref.get() == null ? "didn't have data." : "has data."));
              }
            }
            else {
              // Reached when verify is absent and no game token is held yet; an earlier verify or
              // a merge that includes verify has to set one first.
              Log.e(TAG, " GameToken is empty. You should do verifing at once.");
              Map<String, Object> merge_error_data = new HashMap<String, Object>();
              merge_error_data.put("error",
                InnerResError.create(AuthAdapterConstants.ERROR_INVALID_PARAMETER.intValue(), "GameToken is not valid. You should do verification at once."));
              ParsedResponse<Map<String, Object>> merge_error_resp = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, LGEnsure.<Map<String, Object>> optional(merge_error_data),
                AuthAdapterConstants.ERROR_INVALID_PARAMETER, "GameToken is not valid. You should do verification at once", ParsedResponse.NO_EXCEPTION);
              on_resp.apply(merge_error_resp);
              out = Optional.of(merge_error_resp);
            }
          }
          return out;
        }

        @Nullable
        public String getEncryptVerifyInfo(String clientId) {

            Log.d(TAG, "is called. appId:" + clientId);

          String resultGetStringEncryptVerifyInfo = "";

          if (prefs_loginAuth == null) {
            Log.e(TAG, "prefs_loginAuth null!");
            return resultGetStringEncryptVerifyInfo;
          }

          String mid = "";
          String accessToken = "";

          try {
            String encryptedMID = prefs_loginAuth.getString("MID", "");
            String encryptedToken = prefs_loginAuth.getString("accessToken", "");

            if (encryptedMID.length() > 0) {
              mid = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedMID);
            }

            if (encryptedToken.length() > 0) {
              accessToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedToken);
            }

          }
          catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:" + e.toString());
            return resultGetStringEncryptVerifyInfo;
          }

          // A missing MID or token leaves its side of the comma empty instead of failing, so the
          // server receives the string either way.
          String result = mid + "," + accessToken;

          String key = "";

          try {
            key = AES128.generate16ByteKey(clientId);

              Log.d(TAG, "key generated.");

          }
          catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:" + e.toString());
            return resultGetStringEncryptVerifyInfo;
          }

          byte[] encrypted = null;

          try {
            // The key string is converted as UTF-8, so its 16 characters must be single-byte for
            // the key to be 16 bytes long.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            if (cipher != null) {
              cipher.init(Cipher.ENCRYPT_MODE, secretKey);

              encrypted = cipher.doFinal(result.getBytes("UTF-8"));
            }
          }
          catch (UnsupportedEncodingException e) {
              e.printStackTrace();
              Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
          }
          catch (NoSuchAlgorithmException e) {
              e.printStackTrace();
              Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
          }
          catch (NoSuchPaddingException e) {
              e.printStackTrace();
              Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
          }
          catch (IllegalBlockSizeException e) {
              e.printStackTrace();
              Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
          }
          catch (BadPaddingException e) {
              e.printStackTrace();
              Log.e(TAG, "BadPaddingException. e:" + e.toString());
          }
          catch (InvalidKeyException e) {
              e.printStackTrace();
              Log.e(TAG, "InvalidKeyException. e:" + e.toString());
          }

          if (encrypted != null) {

            return byteArrayToHex(encrypted);

          }

          // Reached only when one of the cipher exceptions above was caught and encrypted stayed
          // null.
          return null;
        }

        /**
         * Flattens a JSON object's top-level members to strings. The cast throws
         * ClassCastException when the text is not an object, and getAsString throws for nested
         * objects, nulls and arrays not holding exactly one element. Example: {"n":5,"s":"x"}
         * gives n → "5" and s → "x".
         */
        public static HashMap<String, String> parseBodyStr(String jsonString) {
          Set<Map.Entry<String, JsonElement>> entries = ((JsonObject) new JsonParser().parse(jsonString)).entrySet();
          Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();

          HashMap<String, String> result = new HashMap<String, String>();

          while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();
            String key =entry.getKey();
            String value = entry.getValue().getAsString();

            result.put(key, value);
          }

          return result;
        }

        @Nullable
        public static String byteArrayToHex(byte[] ba) {

          if (ba == null || ba.length == 0) {
            return null;
          }

          StringBuffer sb = new StringBuffer(ba.length * 2);
          String hexNumber;
          for (int x = 0; x < ba.length; x++) {
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
          }
          return sb.toString();
        }

        /**
         * Writes empty strings and 0 rather than removing the keys; readers treat an empty string
         * as nothing stored, so getAuthorizationState then returns 0 and getExpiresDate returns 0.
         * commit writes before returning.
         */
        public void resetStoredAuthInfo() {
            LGEnsure.logParams(TAG, "resetStoredAuthInfo");

            if (prefs_loginAuth == null) {
                Log.e(TAG, "prefs_loginAuth null!");
                return;
            }

            SharedPreferences.Editor editor = prefs_loginAuth.edit();
            editor.putString("MID", "");
            editor.putString("accessToken", "");
            editor.putString("refreshToken", "");
            editor.putLong("expiresDate", 0);
            editor.commit();
            Log.d(TAG, "is finished.");
        }

        public int getAuthorizationState() {
            // 0: none, 1: LINE, 2: guest
            int resultGetAuthorizationState = 0;

            if (prefs_loginAuth == null) {
                Log.e(TAG, "prefs_loginAuth null!");
                return resultGetAuthorizationState;
            }

            String encryptedMID = prefs_loginAuth.getString("MID", "");

            // An empty stored MID leaves the state at 0; any non-empty one is decrypted and then
            // classified.
            if (encryptedMID.length() > 0) {
                String mid = "";

                try {
                    mid = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedMID);
                } catch (Exception e) {
                    e.printStackTrace();
                    return resultGetAuthorizationState;
                }

                // A decrypted MID beginning with "t" counts as 2; any other value, including one
                // that decrypts to an empty string, counts as 1. A decryption failure returns 0.
                if (mid.startsWith("t")) {
                    resultGetAuthorizationState = 2;

                } else {
                    resultGetAuthorizationState = 1;

                }
            }
            return resultGetAuthorizationState;
        }

        /**
         * Encrypts the three strings and stores them with the expiry in one commit, without
         * checking them for emptiness, unlike the other overload. If any encryption throws, commit
         * runs before anything was put, so earlier values stay and false is returned.
         */
        public boolean setAuthInfo(AuthInfo authInfo) {
            boolean response = false;

            ViewCompatHCMr.e(0, authInfo.getMid(), 0);

            LGEnsure.logParams(TAG, "setAuthInfo", "input", authInfo);
            if (prefs_loginAuth == null) {
                Log.e(TAG, "prefs_loginAuth null!");
                return response;
            }

            SharedPreferences.Editor editor = prefs_loginAuth.edit();

            try {

                String MID = AES128.encrypt(applicationContext, ENCRYPTION_SEED, authInfo.getMid());
                String accessToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, authInfo.getAccessToken());
                String refreshToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, authInfo.getRefreshToken());

                Log.d(TAG,MID + ", " + accessToken + ", " + refreshToken);

                editor.putString("MID", MID);
                editor.putString("accessToken", accessToken);
                editor.putString("refreshToken", refreshToken);

                response = true;
            } catch (Exception ex) {
                Log.e(TAG, "Could not store auth info. e:" + ex.toString());
                editor.commit();
                return false;
            }
            // The expiry is written only after all three encryptions succeeded, so the stored
            // strings and expiry change together.
            editor.putLong("expiresDate", authInfo.getExpiresDate());
            editor.commit();

            return response;
        }

        /**
         * Stores only when all three strings are non-empty and expiresDate is non-null; otherwise
         * nothing is written and false is returned. A null string throws NullPointerException at
         * length() instead of returning false.
         */
        public boolean setAuthInfo(String mid, String accessToken, String refreshToken, Date expiresDate) {
      ViewCompatHCMr.e(0, mid, 0);

        LGEnsure.logParams(TAG, "setAuthInfo", "mid", mid, "accessToken", "(hidden)", "refreshToken", "(hidden)", "expiresDate", expiresDate);

        boolean response = false;

        if (prefs_loginAuth == null) {
            Log.e(TAG, "prefs_loginAuth null!");
            return response;
        }

        if (mid.length() > 0 && accessToken.length() > 0 && refreshToken.length() > 0 && expiresDate != null) {
            SharedPreferences.Editor editor = prefs_loginAuth.edit();
            try {

                String MID = AES128.encrypt(applicationContext, ENCRYPTION_SEED, mid);
                String accessTokenValue = AES128.encrypt(applicationContext, ENCRYPTION_SEED, accessToken);
                String refreshTokenValue = AES128.encrypt(applicationContext, ENCRYPTION_SEED, refreshToken);

                Log.d(TAG,MID + ", " + accessTokenValue + ", " + refreshTokenValue);

                editor.putString("MID", MID);
                editor.putString("accessToken", accessTokenValue);
                editor.putString("refreshToken", refreshTokenValue);

                response = true;
            } catch (Exception ex) {
                Log.e(TAG, "Could not store auth info. e:" + ex.toString());
                editor.commit();
                return false;
            }
            // Stored as epoch milliseconds from getTime, the unit getExpiresDate and
            // checkExpiresDate expect.
            editor.putLong("expiresDate", expiresDate.getTime());
            editor.commit();
        }
        return response;
    }
}
