/*
 * Stores and reads HTTP results through a CacheManager, using Gson to flatten a Response's
 * header-and-body data into JSON for storage. setHttpResponseToCache converts a Response into an
 * InnerResponse before writing, and the Response read paths undo that conversion. Values of any
 * other type are written and read unchanged. A missing or unreadable cached Response falls back to
 * Constants.empty_cache_response.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.AutoValue_HttpResData;
import com.linecorp.game.network.android.http.domain.InnerHttpResData;
import com.linecorp.game.network.android.http.domain.InnerResponse;
import com.linecorp.game.network.android.http.domain.Response;

import javax.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class HttpResponseCacheHelper {

    public static final String TAG = HttpResponseCacheHelper.class.getSimpleName();
    public final CacheManager cacheManager;
    /**
     * HTML escaping is disabled so that characters such as < and & in cached bodies are stored
     * as-is rather than as unicode escapes.
     */
    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public HttpResponseCacheHelper(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public Response getCachedResponse(String key) {
        return getCachedResponse(key, Constants.empty_cache_response);
    }

    /**
     * Only the exact Response class takes the conversion path, because equals is used; any other
     * class, subclasses included, is read directly from the cache as that type.
     */
    public <V> V getCachedResponseWithClassType(String key, Class<V> classType) {
        if (classType.equals(Response.class)) {
            Log.i(TAG, "Response Class Type.");
            return classType.cast(getCachedResponse(key, Constants.empty_cache_response));
        } else {
            Log.i(TAG, "Custome Class Type.");
            return cacheManager.readLocalCachingData(key, classType);
        }
    }

    /**
     * Returns the fallback when nothing is stored under the key and when reading or JSON parsing
     * throws. A stored entry with null httpResData yields empty headers and an empty body.
     */
    private Response getCachedResponse(String key, Response ifNotCachedResponse) {
        try {
            Log.i(TAG, "getCachedResponse. innerResponse start.");
            InnerResponse innerResponse = cacheManager.readLocalCachingData(key, InnerResponse.klass);
            if (innerResponse == null) {
                Log.i(TAG, "getCachedResponse. innerResponse is null.");
                return ifNotCachedResponse;
            } else {
                InnerHttpResData innerHttpResData = innerResponse.httpResData() == null ?
                        InnerHttpResData.create(ImmutableMap.<String, List<String>>of(), "") :
                        (InnerHttpResData) gson.fromJson(innerResponse.httpResData(), InnerHttpResData.type);
                Map<String, List<String>> headers = innerHttpResData.headers();
                String body = innerHttpResData.body();
                AutoValue_HttpResData retHttpResData = new AutoValue_HttpResData(headers, body);
                Log.i(TAG, "getCachedResponse. retHttpResData:" + retHttpResData);
                return Response.create(innerResponse.txid(), retHttpResData, innerResponse.code(), innerResponse.e());
            }
        } catch (Exception e) {
            Log.e(TAG, "getCachedResponse. error:", e);
            return ifNotCachedResponse;
        }
    }

    /**
     * A Response is replaced by an InnerResponse whose httpResData is a Gson JSON object. The
     * unchecked cast to V only lets the reassignment compile, since generics are erased. Null and
     * other values are written unchanged.
     */
    public <V> void setHttpResponseToCache(String key, @Nullable V sendValue) {
        if (sendValue instanceof Response) {
            Log.i(TAG, "Response Type");
            Response response = (Response) sendValue;
            sendValue = (V) InnerResponse.create(response.txid(), gson.toJsonTree(response.httpResData()).getAsJsonObject(), response.code(), response.e());
            Log.d(TAG, "setHttpResponseToCache start");
        } else {
            Log.i(TAG, "Custome value Type");
        }
        cacheManager.writeLocalCachingData(key, sendValue);
        Log.i(TAG, "setHttpResponseToCache end");
    }
}
