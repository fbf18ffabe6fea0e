/*
 * Custom status codes that onResponse receives when no HTTP status exists.
 */
package com.linecorp.common.android.growthy.httpclient;

public class HTTPConstants {
	public static final int ERROR_NETWORK_UNREACHABLE = 6000;
	public static final int ERROR_CLIENT_INTERNAL = 6001;

}
