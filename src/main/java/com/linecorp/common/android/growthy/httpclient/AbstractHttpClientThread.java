/*
 * Holds the settings of one request and the scheme strings used to build its URL; run performs
 * that request and reports the outcome through a HttpClient.Response.
 */
package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;

public abstract class AbstractHttpClientThread implements Runnable {
	public Map<String, String> prop;
	public Map<String, String> param;
	public String requestBody;
	public HttpClient.Response callback;
	public String reqMethod;
	public boolean isHttps;
	public String reqUrl;
	public int connectionTimerMillis;
	public int readTimerMillis;

	public static final String prefixHttp = "http";
	public static final String prefixHttps = "https";
	public static final String schemeSeparater = "://";

	@Override
	public abstract void run();
}
