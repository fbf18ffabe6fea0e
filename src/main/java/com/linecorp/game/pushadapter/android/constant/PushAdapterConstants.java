/*
 * Holds the push adapter's shared constants: a 10-second default server timeout in milliseconds,
 * HTTP header names and values, a path table filled once by the static block, numeric result codes
 * and a fixed version string returned by getVersion.
 */
package com.linecorp.game.pushadapter.android.constant;

import java.util.HashMap;
import java.util.Map;

public class PushAdapterConstants {

    public static final Long DEFAULT_SERVER_TIMEOUT = 10 * 1000L;
	public final static Map<String, String> apiPath = new HashMap<String, String>();
	//server
	public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
	public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";
	public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGC-RequestId";
	
	static{
		// The only entry maps the key "push" to the device endpoint path.
		apiPath.put("push", "push/v1/device");
	}

    //http response code
    public static final Long HTTP_OK = 200L;
    public static final Long ERROR_NETWORK_UNREACHABLE = 6000L;
    public static final Long ERROR_CLIENT_INTERNAL = 6001L;
    public static final Long ERROR_INVALID_PARAMETER = 131088L;
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L;
    public static final String getVersion(){
		return "1.1.2.30";
	}
}
