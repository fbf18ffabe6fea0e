package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
	public static final String TAG = HttpClientImplHttpUrlConnection.class.getName();
	/**
	 * Same pool shape as the Apache variant: up to five concurrent requests, and extra calls wait
	 * in the queue instead of being rejected and lost.
	 */
	public static ExecutorService ex = new ThreadPoolExecutor(5, 5, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public HttpClientImplHttpUrlConnection() {
	}
	
	@Override
	public void send(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> params, Map<String, String> props, String body, HttpClient.Response res, int connTO, int soTO) {
		ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod, isHttps, reqUrl, params, props, body, res, connTO, soTO, null));
	}
}
