/*
 * Shared constants for the network layer: HTTP header names, the success code, client-side error
 * codes, default timeouts, the device's default locale and three prebuilt error Responses. Static
 * fields are set in source order when the class loads. The error codes are declared above the
 * Responses that use them, so Response.create receives non-null codes.
 */
package com.linecorp.game.network.android.constant;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.Locale;

/**
 * Common Constants for Network API.
 *
 */
public class Constants {

    /**
     * These are Long objects, so a comparison with another Long has to use equals rather than ==.
     */
    public static final Long HTTP_OK = Long.valueOf(200);

    /**
     * HTTP_LGAPP_GAME_TOKEN_KEY = X-LGApp-GameToken
     */
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";

    /**
     * HTTP_LGSERVER_APP_ID_KEY = X-LGServer-AppId
     */
    public static final String HTTP_LGSERVER_APP_ID_KEY = "X-LGServer-AppId";

    /**
     * HTTP_LGSERVER_USER_MEMBER_ID_KEY = X-LGServer-UserMemberId
     */
    public static final String HTTP_LGSERVER_USER_MEMBER_ID_KEY = "X-LGServer-UserMemberId";

    /**
     * HTTP_LGSERVER_REQUEST_ID_KEY = X-LGServer-RequestID
     */
    public static final String HTTP_LGSERVER_REQUEST_ID_KEY = "X-LGServer-RequestID";

    /**
     * HTTP_LGSERVER_LANG_KEY = X-LGServer-AcceptLanguage
     */
    public static final String HTTP_LGSERVER_LANG_KEY = "X-LGServer-AcceptLanguage";

    /**
     * HTTP_LGSERVER_LOCATION_KEY = X-LGServer-CountryCode
     */
    public static final String HTTP_LGSERVER_LOCATION_KEY = "X-LGServer-CountryCode";

    /**
     * HTTP_TRIDENT_DEVICEID_KEY = X-Linegame-DeviceId
     */
    public static final String HTTP_TRIDENT_DEVICEID_KEY = "X-Linegame-DeviceId";

    /**
     * HTTP_TRIDENT_APPID_KEY = X-Linegame-AppId
     */
    public static final String HTTP_TRIDENT_APPID_KEY = "X-Linegame-AppId";


    //Client Error Code for Trident Platform
    /**
     * Trident Client Error Code : 6001L
     */
    public static final Long ERROR_CLIENT_INTERNAL = Long.valueOf(6001);

    /**
     * Trident Error Code : 6002L
     */
    public static final Long HTTP_TIMEOUT = Long.valueOf(6002);

    /**
     * Trident Error Code : 6003L
     */
    public static final Long EMPTY_CACHE_RESPONSE = Long.valueOf(6003);

    /**
     * This code is in the 7000 range, apart from the 6000-range client error codes above.
     */
    public static final Long ASYNC_WAIT_TIMEOUT = Long.valueOf(7001);

    /**
     * Default Connection Timeout
     */
    public static final Long DEFAULT_CONNECTION_TIMEOUT = Long.valueOf(1000 * 10);

    /**
     * Default Read Timeout
     */
    public static final Long DEFAULT_READ_TIMEOUT = Constants.DEFAULT_CONNECTION_TIMEOUT;

    /**
     * Default Async Waiting Timeout
     */
    public static final Long DEFAULT_ASYNC_WAIT_TIMEOUT = Long.valueOf(3000);

    /**
     * Read once at class load, so a later change of the default locale does not show here.
     */
    public static final Locale DEFAULT_LOCALE;

    static {
        Locale locale = Locale.getDefault();
        // Class loading fails here if the platform reports no default locale.
        LGEnsure.assertNotNull(locale);
        DEFAULT_LOCALE = locale;
    }

    /**
     * Each prebuilt Response has an empty first argument, null in the second and fourth places,
     * and only the error code set.
     */
    public static final Response error_client_response = Response.create("", null, Constants.ERROR_CLIENT_INTERNAL, null);

    public static final Response http_timeout_response = Response.create("", null, Constants.HTTP_TIMEOUT, null);

    public static final Response empty_cache_response = Response.create("", null, Constants.EMPTY_CACHE_RESPONSE, null);

    /**
     * The library version is returned as a fixed string.
     */
    public static final String getVersion() {
        return "1.1.2.30";
    }
}
