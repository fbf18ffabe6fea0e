/*
 * Contract for sending one request without waiting for its result; the outcome reaches res, and
 * the timeouts are in milliseconds.
 */
package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;

public interface IHttpClientImpl {
	public static String TYPE_GET = "GET";
	public static String TYPE_POST = "POST";
	public static boolean MODE_HTTPS = true;
	public static boolean MODE_HTTP = false;
	public void send(String type, boolean isHttps, String url, Map<String, String> params, Map<String, String> props, String body, HttpClient.Response res, int connTO, int readTO);
}
