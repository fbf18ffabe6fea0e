/*
 * Holds the constants shared by the present client: local error codes, endpoint paths, the library
 * version string, a timeout default and JSON header values.
 */
package com.linecorp.game.present.android.constant;

import java.util.HashMap;
import java.util.Map;

public class PresentConstants {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //ERROR
    public final static Long HTTP_OK = 200L;
    public static final Long ERROR_NETWORK_UNREACHABLE = 6000L;
    public static final Long ERROR_CLIENT_INTERNAL = 6001L;         //internal error, something wrong on client.
    /**
     * PresentCore uses this as the HTTP code of errors it builds itself when validation fails,
     * since no request was sent.
     */
    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;
    public static final Long ERROR_INVALID_PARAMETER = 131088L;
    /**
     * Passed to every listener and cache parser in PresentCore.
     */
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L;

    /**
     * APIs
     */
    public final static Map<String,String> apiPath = new HashMap<String, String>();
    static {
        // Filled once in the static initializer; the public map is a plain HashMap, so it stays
        // mutable. Only the metadata path ends with a slash.
        apiPath.put("sendPresent", "Present/1.0/sent");
        apiPath.put("getPendingCount", "Present/1.0/pending/count");
        apiPath.put("getPresentMetaData", "Present/1.0/metadata/");
        apiPath.put("getPendingList", "Present/1.0/box");
        apiPath.put("acceptPresent", "Present/1.0/pending");
    }

    /**
     * Reported in PresentCore's constructor log.
     */
    public static final String getVersion() {
        return "1.1.2.30";
    }
    public final static Long DEFAULT_SERVER_TIMEOUT = 10000L;
    public final static String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    public final static String HTTP_CONTENT_TYPE_VALUE = "application/json";

    public final static String PREF_PRESENT_NAME_KEY = "currentPresentUser";

}
