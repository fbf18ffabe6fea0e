/*
 * Each native callback only records its arguments in Engine under its own name; nothing is passed
 * on and no value is returned.
 */
package standin;

import jp.co.zenledex.bisque.lib.BQLineHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of BQLineHelper: records each native call in Engine. */
@Implements(BQLineHelper.class)
public class ShadowBQLineHelper {
    @Implementation
    protected static void nativeonInAppBillingResult(int result, int mode, String errMsg, String purchaseInfo) {
        Engine.record("nativeonInAppBillingResult", result, mode, errMsg, purchaseInfo);
    }

    /**
     * The twenty arguments are recorded in declared order, so in an array from Engine.calls index
     * 3 is the access token and index 6 the mid.
     */
    @Implementation
    protected static void nativeonGameStart(int result, int mode, boolean authType, String accessToken, String verifyToken,
            String displayName, String mid, String pictureUrl, String statusMessage, String appVersion, String marketAppLink,
            String marketBrowserLink, String guestAuthServer, String gameServer, String billingServer, String lgProxyServer,
            String sccServer, String termsUrl, String httpsServer, String cdnServer) {
        Engine.record("nativeonGameStart", result, mode, authType, accessToken, verifyToken, displayName, mid, pictureUrl,
                statusMessage, appVersion, marketAppLink, marketBrowserLink, guestAuthServer, gameServer, billingServer,
                lgProxyServer, sccServer, termsUrl, httpsServer, cdnServer);
    }

    @Implementation
    protected static void nativeonGamePause(int errCode, int termCode, String errMsg, String termMsg) {
        Engine.record("nativeonGamePause", errCode, termCode, errMsg, termMsg);
    }

    @Implementation
    protected static void nativeonGameResume(int errCode, int termCode, String errMsg, String termMsg) {
        Engine.record("nativeonGameResume", errCode, termCode, errMsg, termMsg);
    }

    @Implementation
    protected static void nativeonGameRestart(int errCode, int termCode, String errMsg, String termMsg) {
        Engine.record("nativeonGameRestart", errCode, termCode, errMsg, termMsg);
    }

    @Implementation
    protected static void nativeonGameExit(int errCode, int termCode, String errMsg) {
        Engine.record("nativeonGameExit", errCode, termCode, errMsg);
    }

    @Implementation
    protected static void nativegotMyFriends(String result) {
        Engine.record("nativegotMyFriends", result);
    }

    @Implementation
    protected static void nativegotProfiles(String result) {
        Engine.record("nativegotProfiles", result);
    }

    @Implementation
    protected static void nativegotGameFriendList(String result) {
        Engine.record("nativegotGameFriendList", result);
    }

    @Implementation
    protected static void nativesentMessage(int errCode, String errMsg) {
        Engine.record("nativesentMessage", errCode, errMsg);
    }

    @Implementation
    protected static void nativedoneVerify(String gameToken) {
        Engine.record("nativedoneVerify", gameToken);
    }

    @Implementation
    protected static void nativegotAggregateInfoVerify(String dataString) {
        Engine.record("nativegotAggregateInfoVerify", dataString);
    }

    @Implementation
    protected static void nativegotUserDefaultInfo(String method, String data) {
        Engine.record("nativegotUserDefaultInfo", method, data);
    }

    @Implementation
    protected static void nativeonNoticeResult(int errCode, int termCode, String errMsg, String termMsg) {
        Engine.record("nativeonNoticeResult", errCode, termCode, errMsg, termMsg);
    }
}
