/*
 * Each Twitter callback only records its arguments in Engine under its own name; the tokens and
 * verifier go nowhere else.
 */
package standin;

import jp.co.zenledex.bisque.lib.BQTwitterHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of BQTwitterHelper's natives: each call is recorded in {@link Engine}. */
@Implements(BQTwitterHelper.class)
public class ShadowBQTwitterHelper {
    @Implementation
    protected static void nativeonException(String functionName, int errCode, int twErrCode, String twErrMsg, boolean result) {
        Engine.record("nativeonException", functionName, errCode, twErrCode, twErrMsg, result);
    }

    @Implementation
    protected static void nativegotOAuthRequestToken(String authorizeURL, String token, String tokenSecret) {
        Engine.record("nativegotOAuthRequestToken", authorizeURL, token, tokenSecret);
    }

    @Implementation
    protected static void nativegotOAuthAccessToken(String token, String tokenSecret) {
        Engine.record("nativegotOAuthAccessToken", token, tokenSecret);
    }

    @Implementation
    protected static void nativeupdatedStatusWithMedia() {
        Engine.record("nativeupdatedStatusWithMedia");
    }

    @Implementation
    protected static void nativeupdatedStatus() {
        Engine.record("nativeupdatedStatus");
    }

    @Implementation
    protected static void nativecloseAuthorizeURL() {
        Engine.record("nativecloseAuthorizeURL");
    }

    @Implementation
    protected static void nativegotOAuthVerifier(String verifier) {
        Engine.record("nativegotOAuthVerifier", verifier);
    }
}
