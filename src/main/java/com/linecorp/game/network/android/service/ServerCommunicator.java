package com.linecorp.game.network.android.service;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.HttpResponseCacheHelper;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ResBase;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Front of {@link HttpClient} for the Server classes: sends requests with the cache of the
 * injected CacheManager and turns a Response into the ParsedResponse that the caller's Predicate
 * receives.
 */
public class ServerCommunicator {
    public static final String TAG = ServerCommunicator.class.getName();

    public final CacheManager cacheManager;
    public final HttpResponseCacheHelper cacheHelper;

    @Inject
    public ServerCommunicator(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
        this.cacheHelper = new HttpResponseCacheHelper(cacheManager);
    }

    public void setConnectionTimeout(long timeout_ms) {
        HttpClient.setConnectionTimeout(timeout_ms, TimeUnit.MILLISECONDS);
    }

    public void setAsyncWaitTimeout(long timeout_ms) {
        HttpClient.setAsyncWaitTimeout(timeout_ms, TimeUnit.MILLISECONDS);
    }

    /**
     * A URL that names http:// stays http://; isHttps only applies to other URLs.
     * Returns the response, or the cached one when the server did not answer in time; never null.
     */
    public Response sendRequestAsyncPost(boolean isHttps, String url, String txid, Map<String, String> params,
                                         Map<String, String> headers, String entity, ResultListener listener) {
        Response response = HttpClient.aSyncPost(isHttps && !url.startsWith("http://"), url, txid, orEmpty(params),
                headers, LGEnsure.notNull(entity, ""), listener, cacheManager);
        return LGEnsure.notNull(response, Constants.empty_cache_response);
    }

    public Response sendRequestAsyncGet(boolean isHttps, String url, String txid, Map<String, String> params,
                                        Map<String, String> headers, ResultListener listener) {
        Response response = HttpClient.aSyncGet(isHttps && !url.startsWith("http://"), url, txid, orEmpty(params),
                headers, listener, cacheManager);
        return LGEnsure.notNull(response, Constants.empty_cache_response);
    }

    /**
     * The cached response stored for the request with this url, params and body, else
     * Constants.empty_cache_response.
     */
    public Response getCachedDataWithKeyParams(String url, Map<String, String> params, String entity) {
        return cacheHelper.getCachedResponse(HttpClient.makeCacheKey(url, orEmpty(params), entity == null ? "" : entity));
    }

    private static Map<String, String> orEmpty(Map<String, String> params) {
        return params == null ? new HashMap<String, String>() : params;
    }

    /**
     * A listener that parses a 200 response body as typeToken's type and hands func its data;
     * any other code goes to {@link #httpNotOk}. It asks for caching only when cacheable and data
     * came.
     */
    public static <T> ResultListener makeListener(final String tag, final Long emptyDataCode, final String txid,
                                                  final Optional<T> absent, final TypeToken<? extends HasData<T>> typeToken,
                                                  final Gson gson, final boolean cacheable,
                                                  final Predicate<ParsedResponse<T>> func) {
        return new ResultListener() {
            @Override
            public boolean recv(Response response) {
                LGEnsure.logParams(tag, "recv", "txid", txid, "responseTxid", response.txid(), "code", response.code());
                if (!Constants.HTTP_OK.equals(response.code())) {
                    httpNotOk(response.code(), tag, absent, func, response);
                    return false;
                }
                ParsedResponse<T> parsed = parse(tag, emptyDataCode, absent, typeToken, gson, response);
                func.apply(parsed);
                return cacheable && parsed.data().isPresent();
            }
        };
    }

    /**
     * A listener for a response read from the cache: a cached 200 is parsed like a live one, any
     * other code (such as EMPTY_CACHE_RESPONSE) reaches func with no data. It never asks for
     * caching.
     */
    public static <T> ResultListener parsingCachedResponse(final String tag, final Long emptyDataCode, final String txid,
                                                           final Optional<T> absent, final TypeToken<? extends HasData<T>> typeToken,
                                                           final Gson gson, final Predicate<ParsedResponse<T>> func) {
        return new ResultListener() {
            @Override
            public boolean recv(Response response) {
                LGEnsure.logParams(tag, "recv cached", "txid", txid, "code", response.code());
                if (Constants.HTTP_OK.equals(response.code())) {
                    func.apply(parse(tag, emptyDataCode, absent, typeToken, gson, response));
                } else {
                    func.apply(ParsedResponse.create(response.code(), absent, response.code(),
                            "No cached response.", ParsedResponse.NO_EXCEPTION));
                }
                return false;
            }
        };
    }

    /**
     * Hands func a result for a response whose HTTP code is not 200: the code stands as both the
     * HTTP and the status code, with the response's exception if any.
     */
    public static <T> void httpNotOk(Long responseCode, String tag, Optional<T> data,
                                     Predicate<ParsedResponse<T>> func, Response response) {
        Log.e(tag, "http not ok. code:" + responseCode);
        func.apply(ParsedResponse.create(responseCode, data, responseCode,
                "The server answered with code " + responseCode + ".",
                Optional.<Exception>fromNullable(response.e())));
    }

    private static <T> ParsedResponse<T> parse(String tag, Long emptyDataCode, Optional<T> absent,
                                               TypeToken<? extends HasData<T>> typeToken, Gson gson, Response response) {
        Long code = response.code();
        String body = response.httpResData() == null ? null : response.httpResData().body();
        if (body == null || body.length() == 0) {
            Log.e(tag, "Received an empty response body.");
            return ParsedResponse.create(code, absent, emptyDataCode, "Received an empty response data.", ParsedResponse.NO_EXCEPTION);
        }
        HasData<T> res;
        try {
            res = gson.fromJson(body, typeToken.getType());
        } catch (RuntimeException e) {
            Log.e(tag, "Failed to parse the response body.", e);
            return ParsedResponse.create(code, absent, emptyDataCode, "Failed to parse the response data.", Optional.<Exception>of(e));
        }
        if (res == null) {
            return ParsedResponse.create(code, absent, emptyDataCode, "Received an empty response data.", ParsedResponse.NO_EXCEPTION);
        }
        Long statusCode = 0L;
        String statusMessage = "";
        if (res instanceof ResBase) {
            statusCode = LGEnsure.notNull(((ResBase) res).getStatusCode(), 0L);
            statusMessage = LGEnsure.notNull(((ResBase) res).getStatusMessage(), "");
        }
        T data = res.getData();
        if (data == null) {
            // A success without the data field reports emptyDataCode; a server error keeps its own code.
            return ParsedResponse.create(code, absent, statusCode == 0L ? emptyDataCode : statusCode, statusMessage, ParsedResponse.NO_EXCEPTION);
        }
        return ParsedResponse.create(code, Optional.of(data), statusCode, statusMessage, ParsedResponse.NO_EXCEPTION);
    }
}
