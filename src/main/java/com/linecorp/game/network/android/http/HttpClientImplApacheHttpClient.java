/*
 * Sends HTTP requests asynchronously. send builds a client for the call's timeouts and wraps it in
 * a HttpClientThreadApacheHttpClient task, then submits the task to a shared thread pool and
 * returns its Future. All clients share one scheme registry: http on port 80, and https on port
 * 443 through FixedSSLSocketFactoryForHttpClient. They also start from one base parameter set with
 * UTF-8 content charset and HTTP/1.1.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.apachewrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.game.network.android.http.apachewrap.HttpClientWrap;
import com.linecorp.game.network.android.http.domain.Response;

import e.a.a_2;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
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

	private static final String TAG;

	static {
		String name = HttpClientImplApacheHttpClient.class.getName();
		LGEnsure.assertNotNull(name);
		TAG = name;
	}
	
	/**
	 * The pool has at most five threads and no queue, and idle threads end after 120 s. With the
	 * default rejection policy, submitting a task while all five threads are busy throws
	 * RejectedExecutionException from send.
	 */
	protected static ExecutorService ex = 
											new ThreadPoolExecutor(0, 5,
					                                120, TimeUnit.SECONDS,
					                                new SynchronousQueue<Runnable>());
	/**
	 * Overwritten on every send and set on that send's own copy of the params.
	 */
	private static long cTimer = 0;
	private static long rTimer = 0;											

	/**
	 * Each call gets its own connection manager and its own copy of the params, with its timeouts.
	 * The scheme registry is shared by all of them.
	 */
	private static HttpClientWrap getHttpClient(long cT, long rT) {
		cTimer = cT;
		rTimer = rT;
		// The copy inherits the charset and protocol version from the base set. Its timeouts are
		// then overwritten, so the base set's own timeouts never reach a request. The long
		// timeouts are narrowed to int milliseconds.
		HttpParams params = HttpParamsHandler.instance.copy();
		HttpConnectionParams.setSoTimeout(params, (int) rTimer);
		HttpConnectionParams.setConnectionTimeout(params, (int) cTimer);

		return new HttpClientWrap(
				new ThreadSafeClientConnManager(params,SchemeRegistryHandler.instance), params);
	}

	private static class HttpParamsHandler {
		private static HttpParams instance = new BasicHttpParams();
		
		static {
			// Runs once, on first use, with the timer values set at that moment
			HttpConnectionParams.setSoTimeout(instance, (int) rTimer);
			HttpConnectionParams.setConnectionTimeout(instance, (int) cTimer);
	
			HttpProtocolParams.setContentCharset(instance, "UTF-8");
			HttpProtocolParams.setVersion(instance, HttpVersion.HTTP_1_1);
		}
		
	}

	/**
	 * A registration failure is only logged, and any scheme not yet registered at that point stays
	 * missing from the registry.
	 */
	private static class SchemeRegistryHandler {
		private static SchemeRegistry instance = new SchemeRegistry();
		
		static {
			try {
				instance.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				instance.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
			} catch (Exception e) {
				Log.e(TAG, "<catch>.SchemeRegistry failure e:"+e.getLocalizedMessage(), e);
			}
		}
	}
	
	@Override
	public Future<Response> send(String reqMethod, boolean isHttps, 
			String reqUrl, String txid,
			Map<String, String> param, Map<String, String> header,
			@a_2 String requestBody, long cTimeout, long rTimeout) {

		HttpClientThreadApacheHttpClient ch = new HttpClientThreadApacheHttpClient(
				reqMethod, isHttps, reqUrl, txid, param, header, requestBody,
				getHttpClient(cTimeout, rTimeout));

		// The returned Future yields the task's Response, and the task shuts down its own
		// connection manager when it finishes.
		return ex.submit(ch);
	}
}
