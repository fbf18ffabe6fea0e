package com.linecorp.game.network.android.http;

import android.net.Uri;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.Response;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public class HttpClient {
    public static final String TAG = HttpClient.class.getName();
    public static final boolean MODE_HTTPS = true;
    public static final boolean MODE_HTTP = false;
    /**
     * Mutable static defaults read at each call, so the setters only affect requests started
     * afterwards.
     */
    public static long CONNECTION_TIMEOUT_ms = 10000L;
    public static long READ_TIMEOUT_ms = 10000L;
    public static long ASYNC_TIMEOUT_ms = 3000L;

    public final static IHttpClientImpl httpClient = new HttpClientImplHttpUrlConnection();
    /**
     * With no core threads and a SynchronousQueue, at most five callbacks run at once and idle
     * threads exit after 120 s. A sixth concurrent submission is rejected with
     * RejectedExecutionException instead of being queued.
     */
    public static ExecutorService callback_executor = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    /**
     * Connection time out 설정 (Default : 10초)
     */
    public static void setConnectionTimeout(long time, TimeUnit unit){
        // convert truncates and saturates. For example, 1500 µs becomes 1 ms, 999 µs becomes 0,
        // and an overflowing value becomes Long.MAX_VALUE.
        CONNECTION_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(time, unit);
    }

    /**
     * Read time out 설정 (Default : 10초)
     */
    public static void setReadTimeout(long time, TimeUnit unit){
        READ_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(time, unit);
    }

    /**
     * 비동기방식의 Api 호출시 callback 대기 시간 설정 (Default : 3초)
     */
    public static void setAsyncWaitTimeout(long time, TimeUnit unit){
        // Read when each Async is built, that is, once per aSyncGet or aSyncPost call.
        ASYNC_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(time, unit);
    }

    /**
     * HTTP GET 방식 호출
     * @param isHttps Https or Http
     * @param _url Url
     * @param txid TxId
     * @param params 요청 파라미터 정보
     * @param headers 요청 헤더 정보
     * @return Response
     */
    public static Response syncGet(final boolean isHttps,
                                   final String _url,
                                   final String txid,
                                   final Map<String, String> params,
                                   final Map<String, String> headers) {

        try {
            Future<Response> response = httpClient.send(
                    "GET",
                    isHttps,
                    _url,
                    txid,
                    params,
                    headers,
                    null,
                    CONNECTION_TIMEOUT_ms,
                    READ_TIMEOUT_ms
            );

           // get has no timeout here, so the caller blocks until the worker finishes. Any
           // exception, including a rejected submission, maps to error_client_response.
           return response == null ? Constants.error_client_response : response.get();
        } catch(Exception e) {
            Log.e(TAG, "syncGet " + e.getLocalizedMessage(), e);
            return Constants.error_client_response;
        }

    }

    /**
     * HTTP POST 방식 호출
     * @param isHttps Https or Http
     * @param _url Url
     * @param txid TxId
     * @param params 요청 파라미터 정보
     * @param headers 요청 헤더 정보
     * @param requestBody POST body 요청 정보
     * @return Response
     */
    public static Response syncPost(
            final boolean isHttps,
            final String _url,
            final String txid,
            final Map<String, String> params,
            final Map<String, String> headers,
            final String requestBody) {
        try {
            Future<Response> response = httpClient.send(
                    "POST",
                    isHttps,
                    _url,
                    txid,
                    params,
                    headers,
                    requestBody,
                    CONNECTION_TIMEOUT_ms,
                    READ_TIMEOUT_ms
            );

            return response == null ? Constants.error_client_response : response.get();
        } catch(Exception e) {
            Log.e(TAG, "syncPost " + e.getLocalizedMessage(), e);
            return Constants.error_client_response;
        }
    }

    /**
     * HTTP GET 방식 호출
     * @param isHttps Https or Http
     * @param _url Url
     * @param txid TxId
     * @param params 요청 파라미터 정보
     * @param headers 요청 헤더 정보
     * @param listener 요청 후 결과를 받아서 처리하는 결과 리스너
     * @return Response
     */
    public static Response aSyncGet(
            final boolean isHttps,
            final String _url,
            final String txid,
            final Map<String, String> params,
            final Map<String, String> headers,
            final ResultListener listener, CacheManager cacheManager) {
        LGEnsure.logParams(TAG, "aSyncGet", "isHttps", isHttps, "url", _url, "txid", txid, "param", params.keySet(), "header", headers, "listener", listener, "cacheManager", cacheManager);

        // GET keys use an empty body. params must not be null, because its names are read above
        // and in makeCacheKey.
        String cacheKey = makeCacheKey(_url, params, "");

        Callable<Future<Response>> request = new Callable<Future<Response>>() {
            @Override
            public Future<Response> call() {
                Log.d(TAG, "API EXECUTE[GET]!");
                return httpClient.send(
                        "GET",
                        isHttps,
                        _url,
                        txid,
                        params,
                        headers,
                        null,
                        CONNECTION_TIMEOUT_ms,
                        READ_TIMEOUT_ms);
            }
        };

        Async async = new Async(cacheManager, callback_executor, ASYNC_TIMEOUT_ms);
        return async.reqWith(request, cacheKey, listener
                , Response.class, Constants.error_client_response, Constants.http_timeout_response);
    }


    /**
     * HTTP POST 방식 호출
     * @param isHttps Https or Http
     * @param _url Url
     * @param txid TxId
     * @param params 요청 파라미터 정보
     * @param headers 요청 헤더 정보
     * @param requestBody POST body 요청 정보
     * @param listener 요청 후 결과를 받아서 처리하는 결과 리스너
     * @return Response
     */
    public static Response aSyncPost(final boolean isHttps,
                             final String _url,
                             final String txid,
                             final Map<String, String> params,
                             final Map<String, String> headers,
                             final String requestBody,
                             final ResultListener listener, CacheManager cacheManager) {
        LGEnsure.logParams(TAG, "aSyncPost","isHttps", isHttps, "url", _url, "txid", txid, "param", params.keySet(), "header", headers, "requestbody", requestBody, "listener", listener, "cacheManager", cacheManager);
        Callable<Future<Response>> request = new Callable<Future<Response>>() {
            @Override
            public Future<Response> call() {
                Log.d(TAG, "API EXECUTE[POST]!");
                return httpClient.send(
                        "POST",
                        isHttps,
                        _url,
                        txid,
                        params,
                        headers,
                        requestBody,
                        CONNECTION_TIMEOUT_ms,
                        READ_TIMEOUT_ms);
            }
        };

        // requestBody must not be null here, because Matcher.quoteReplacement is called on it.
        String cacheKey = makeCacheKey(_url, params, requestBody);
        Async async = new Async(cacheManager, callback_executor, ASYNC_TIMEOUT_ms);
        return async.reqWith(request, cacheKey, listener
                , Response.class, Constants.error_client_response, Constants.http_timeout_response);
    }

    /**
     * Builds a cache key that ignores per-request values, then hashes it. Example: url "u", params
     * {b=2, a=1, token=x} and body "" give "ua=1&b=2&", whose MD5 is returned.
     */
    public static String makeCacheKey(String reqUrl, Map<String, String> param, String requestBody) {
        StringBuilder keyBuilder = new StringBuilder().append(reqUrl);

        TreeMap<String, String> treeParam = new TreeMap<String, String>();
        Log.i(TAG, "param:" + param.keySet());
        // Names containing TOKEN or REQUESTID in any case are dropped, so a new token or request
        // id does not change the key.
        for (String key : param.keySet()) {
            // 이 조건이면 제외 하고, 아니면 포함 시킨다.
            // 제외 조건 : contain token or requestid
            if (key.toUpperCase(Locale.ENGLISH).contains("TOKEN") || key.toUpperCase(Locale.ENGLISH).contains("REQUESTID")) {
                Log.d(TAG, "removed header:" + key);
            } else {
                treeParam.put(key, param.get(key));
            }
        }

        // TreeMap orders the params by name, so map iteration order cannot change the key. Names
        // and values are encoded as in a query, so {a=1} and {b=1} give different keys.
        for (String key : treeParam.keySet()) {
            keyBuilder.append(Uri.encode(key)).append('=').append(Uri.encode(treeParam.get(key))).append('&');
        }

        // quoteReplacement first escapes backslashes and dollar signs. Each pattern then removes a
        // field value up to the next quote or period, so {"token":"abc","a":1} becomes {"","a":1}.
        keyBuilder.append(Matcher.quoteReplacement(requestBody)
                        .replaceAll("(t|T)(o|O)(k|K)(e|E)(n|N)(\"|\'):(\"|\')[^\".]+", "")   // 토큰 제외 (파라미터인 경우만)
                        .replaceAll("(t|T)(x|X)(i|I)(d|D)(\"|\'):(\"|\')[^\".]+", "")        // txid 제외 (파라미터인 경우만)
                        .replaceAll("(r|R)(e|E)(q|Q)(u|U)(e|E)(s|S)(t|T)(i|I)(d|D)(\"|\'):(\"|\')[^\".]+", "") // requestId 제외 (파라미터인 경우만)
        );

        String keyStream = keyBuilder.toString();
        Log.i(TAG, "keyStream:" + keyStream);
        return makeMD5(keyStream);
    }

    /**
     * Returns 32 lowercase hex digits for the digest of the platform-default bytes of stream.
     */
    public static String makeMD5(String stream) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte digest[] = md5.digest(stream.getBytes());
            for (int i = 0; i < digest.length; i++) {
                // High nibble first, then low nibble, with no padding needed; byte 0x0A gives
                // "0a".
                sb.append(Integer.toString((digest[i] & 0xf0) >> 4, 16));
                sb.append(Integer.toString(digest[i] & 0x0f, 16));
            }
        } catch (NoSuchAlgorithmException nsae) {
            Log.e(TAG, "Fail MD5", nsae);
        }
        return sb.toString();
    }
}
