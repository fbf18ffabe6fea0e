/*
 * Sends each request by wrapping it in an HttpClientThreadHttpUrlConnection task and submitting
 * that task to a shared pool, returning the Future at once without waiting for the exchange.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import javax.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HttpURLConnection을 사용하는 클라이언트 구현.
 */
public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {

    /**
     * Keeps no idle threads, runs at most five tasks at once, and ends idle threads after 120
     * seconds; with a SynchronousQueue, a submit made while all five are busy is rejected.
     */
    public static ExecutorService ex =new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    @Override
    public Future<Response> send(String reqMethod, boolean issecureConnection, String url, String txid, Map<String, String> param, Map<String, String> header, @Nullable String requestBody, long connectionTimerMillis, long readTimerMillis) {
        return ex.submit(new HttpClientThreadHttpUrlConnection(reqMethod, issecureConnection, url, txid, param, header, requestBody, connectionTimerMillis, readTimerMillis, null));
    }
}
