/*
 * Static entry point for asynchronous GET and POST requests. Each call passes the request to a
 * shared IHttpClientImpl, together with the static timeouts as they stand at that moment. The
 * result arrives later through Response. The shared implementation is created lazily as the
 * HttpURLConnection variant, unless httpClientImpl was assigned first.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.game.commons.android.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
	public static final String TAG = HttpClient.class.getName();
	public static interface Response {
		/**
		 * 
		 * @see {@link HTTPConstants} ERROR_NETWORK_UNREACHABLE
		 * @see {@link HTTPConstants} ERROR_CLIENT_INTERNAL
		 * @param statusCode 받은 Http Status Code, 오프라인일 경우에는 오프라인에 대응하는 커스텀 코드, 발생한 예외에 대응하는 커스텀 코드
		 */
		public void onResponse(InputStream responseBody, int statusCode, Exception ex);
	}
	public static final boolean MODE_HTTPS = true;
	public static final boolean MODE_HTTP = false;
	
	/**
	 * May be assigned before the first request; getHttpClientImpl fills it only while it is null.
	 */
	public static IHttpClientImpl httpClientImpl;
	
	/**
	 * Connection timeout in milliseconds, default 5 seconds; the read timeout below defaults to 10
	 * seconds.
	 */
	public static int connectionTOMillis = 5000;
	public static int readTOMillis = 10000;
	
	/**
	 * A null body is passed, which the implementations treat as a request without a body.
	 */
	public static void aSyncGet(boolean isHttps, String url, Map<String, String> params, Map<String, String> headers, Response res) {
		IHttpClientImpl impl = getHttpClientImpl();
		Log.d(TAG, "HTTP URL : " + url);
		// send only queues the request. This catch covers scheduling failures and reports status
		// 600 rather than an HTTPConstants code.
		try {
			impl.send(IHttpClientImpl.TYPE_GET, isHttps, url, params, headers, null, res, connectionTOMillis, readTOMillis);
		} catch(Exception e) {
			Log.e(TAG, "aSyncGet " + e.getLocalizedMessage(), e);
			if(res != null) {
				res.onResponse(null, 600, e);
			}
		}
		
	}
	/**
	 * Failures to schedule are reported as status 600, the same as in aSyncGet.
	 */
	public static void aSyncPost(boolean isHttps, String url, Map<String, String> params, Map<String, String> headers, String body, Response res) {
		IHttpClientImpl impl = getHttpClientImpl();
		Log.d(TAG, "HTTP URL : " + url);
		try {
			impl.send(IHttpClientImpl.TYPE_POST, isHttps, url, params, headers, body, res, connectionTOMillis, readTOMillis);
		} catch(Exception e) {
			Log.e(TAG, "aSyncPost " + e.getLocalizedMessage(), e);
			if(res != null) {
				res.onResponse(null, 600, e);
			}
		}
	}
	
	public static IHttpClientImpl getHttpClientImpl() {
		if(httpClientImpl == null) httpClientImpl = new HttpClientImplHttpUrlConnection();
		return httpClientImpl;
	}

	/**
	 * Keys are appended unencoded and values are URL-encoded as UTF-8, joined by "&" in the map's
	 * iteration order. For example, {a="x y"} gives "a=x+y", and an empty map gives "".
	 */
	public static String mapToPostString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("");
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Read at each send, so requests that are already queued keep the value they were given.
	 */
	public static void setConnectionTimeout(int millis) {
		connectionTOMillis = millis;
	}
	
	public static void setReadTimeout(int millis) {
		readTOMillis = millis;
	}
}
