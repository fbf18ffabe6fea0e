/*
 * Sends requests with the Apache HttpClient on a shared pool of five threads. For each call, send
 * builds a fresh client from a scheme registry and base parameters that are cached in static
 * fields. It then queues a HttpClientThreadApacheHttpClient, which owns that client and shuts its
 * connection manager down when finished. If the registry cannot be built, send reports
 * ERROR_CLIENT_INTERNAL at once on the calling thread instead of queueing.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.game.commons.android.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientImplApacheHttpClient implements IHttpClientImpl {
	/**
	 * At most five threads. A sixth simultaneous execute waits in the queue until one is free.
	 */
	public static ExecutorService ex = new ThreadPoolExecutor(5, 5, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public static final String TAG = HttpClientImplApacheHttpClient.class.getName();
	/**
	 * Registers http on port 80 and https on port 443, using FixedSSLSocketFactoryForHttpClient
	 * for https.
	 */
	public static SchemeRegistry schregForHttpClient = null;
	/**
	 * Base parameters: UTF-8 content charset, HTTP/1.1, and the timeouts of the first call.
	 */
	public static HttpParams paramsForHttpClient = null;

	/**
	 * Takes soTO before connTO. The registry and params are built only on the first call; each
	 * client gets its own copy of the params with the timeouts of its call.
	 */
	public static HttpClientWrap getHttpClient(int soTO, int connTO) {
		if(schregForHttpClient == null) {
			schregForHttpClient = new SchemeRegistry();
			try {
				schregForHttpClient.register(new Scheme(AbstractHttpClientThread.prefixHttp, PlainSocketFactory.getSocketFactory(), 80));
				Scheme sch = new Scheme(AbstractHttpClientThread.prefixHttps, FixedSSLSocketFactoryForHttpClient.getInstance(), 443);
				schregForHttpClient.register(sch);
			} catch(Exception ex) {
				Log.e(TAG, "getHttpClient fail. " + ex.getLocalizedMessage(), ex);
				// Callers receive null when scheme setup fails; the next call sets it up again.
				schregForHttpClient = null;
				return null;
			}
		}

		if(paramsForHttpClient == null) {
			paramsForHttpClient = new BasicHttpParams();
			// These timeouts come from the first call only; every copy below overwrites them, so
			// only the charset and the version carry over.
			HttpConnectionParams.setSoTimeout(paramsForHttpClient, soTO);
			HttpConnectionParams.setConnectionTimeout(paramsForHttpClient, connTO);
			HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
			HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
		}

		HttpParams params = paramsForHttpClient.copy();
		HttpConnectionParams.setSoTimeout(params, soTO);
		HttpConnectionParams.setConnectionTimeout(params, connTO);
		// Each client gets its own connection manager, so clients share no connections; the thread
		// that runs the request shuts the manager down.
		return new HttpClientWrap(new ThreadSafeClientConnManager(params, schregForHttpClient), params);
	}

	@Override
	public void send(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> params, Map<String, String> props, String body, HttpClient.Response res, int connTO, int soTO) {
		HttpClientWrap client = getHttpClient(soTO, connTO);
		// The callback runs on the caller's thread with no null check, so res must be non-null.
		if(client == null) {
			res.onResponse(null, HTTPConstants.ERROR_CLIENT_INTERNAL, null);
			return;
		}
		// Any exception from execute propagates to the caller, for example to HttpClient's catch,
		// which reports 600.
		ex.execute(new HttpClientThreadApacheHttpClient(reqMethod, isHttps, reqUrl, params, props, body, res, client));
	}
}
