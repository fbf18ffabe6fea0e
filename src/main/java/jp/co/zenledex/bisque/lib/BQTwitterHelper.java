package jp.co.zenledex.bisque.lib;

/**
 * Helper for Twitter cooperation.
 */
public class BQTwitterHelper {
    /**
     * Lazily creates the one shared instance. The no-op wrappers below call this too, so any of
     * them creates the instance.
     */
    public static BQTwitterHelper getInstance() {
        if (self == null) {
            self = new BQTwitterHelper();
        }
        return self;
    }

    /**
     * Drops the instance. The next getInstance builds a fresh one, with every instance field back
     * at its default: mInitialized false, strings "", browser flag false.
     */
    public static void finalization() {
        if (self != null) {
            self = null;
        }
    }

    /**
     * BQTwitter initialize.
     * @return Confirm the twitter operation..
     */
    public static boolean initialize() {
        // Returns false without creating the instance until the JNI side reports it is
        // initialized.
        if (BQJNIHelper.isInitialized() == false) {
            return false;
        }
        return getInstance().initInternal();
    }

    // Method that sets global http timeout value.
    public static void setHttpTimeout(int connection_timeout_ms, int read_timeout_ms) {
        // Values are in milliseconds. They are static, so they outlive finalization(). The
        // defaults are 20000 ms (20 s) to connect and 120000 ms (2 min) to read.
        BQTwitterHelper.http_connection_timeout = connection_timeout_ms;
        BQTwitterHelper.http_read_timeout = read_timeout_ms;
    }

    // No-op.
    public static void getOAuthRequestToken(String callbackURL) {
    }

    // Method that opens the authorize URL.
    public static void openAuthorizeURL(String authorizeURL) {
        // Forwards to an internal method with an empty body, so this only creates the instance.
        getInstance().openAuthorizeURLInternal(authorizeURL);
    }

    // No-op.
    public static void closeAuthorizeURL() {
    }

    // No-op.
    public static void getOAuthAccessToken(String oauthToken, String oauthTokenSecret, String oauthVerifier) {
    }

    // No-op.
    public static void setConsumerKey(String consumerKey, String consumerSecret) {
    }

    // No-op.
    public static void setAccessToken(String accessToken, String accessTokenSecret) {
    }

    // No-op.
    public static void updateStatusWithMedia(String status, String mediaFile) {
    }

    // No-op.
    public static void updateStatus(String status) {
    }

    // A static method that wraps an internal method
    public static void refreshAuthorization() {
        getInstance().refreshAuthorizationInternal();
    }

    // No-op.
    public static void setVerifier(String urlSchemeUri) {
    }

    // A static method that wraps an internal method
    public static String getVerifier() {
        // setVerifier(String) has an empty body and does not change this value. It stays "" unless
        // mVerifier is assigned.
        return getInstance().getVerifierInternal();
    }

    // A static method that wraps an internal method
    public static void gotOAuthVerifier(String verifier) {
        getInstance().gotOAuthVerifierInternal(verifier);
    }

    // A static method to set external browser state, if necessary.
    public static void setExecutingBrowser(boolean b) {
        // A plain flag store with no other effect. It is lost when finalization() drops the
        // instance.
        getInstance().setExecutingBrowserInternal(b);
    }

    // A static method to read external browser state, if necessary.
    public static boolean isExecutingBrowser() {
        return getInstance().isExecutingBrowserInternal();
    }

    // Internal method to init the BQ twitter.
    private boolean initInternal() {
        // Idempotent. Both paths return true, so after the JNI check has passed, initialize()
        // never reports failure.
        if (mInitialized) {
            return true;
        }
        mInitialized = true;
        return true;
    }

    // Internal method for acquiring Request Token (no-op).
    private void getOAuthRequestTokenInternal(String callbackURL) {
    }

    // Internal method for opening the authorize URL (no-op).
    private void openAuthorizeURLInternal(String authorizeURL) {
    }

    // Internal method for closing the authorize URL (no-op).
    private void closeAuthorizeURLInternal() {
    }

    // Internal method for acquiring Access Token (no-op).
    private void getOAuthAccessTokenInternal(String oauthToken, String oauthTokenSecret, String oauthVerifier) {
    }

    // Internal method for setting Consumer Key (no-op).
    private void setConsumerKeyInternal(String consumerKey, String consumerSecret) {
    }

    // Internal method for setting Access Token (no-op).
    private void setAccessTokenInternal(String accessToken, String accessTokenSecret) {
    }

    // Internal method for updating status in Twitter (no-op).
    private void updateStatusInternal(boolean useMedia, String status, String mediaFile) {
    }

    // Internal method for refreshing authorization (no-op).
    private void refreshAuthorizationInternal() {
    }

    // Internal method to set the verifier.
    private void setVerifierInternal(String oauthVerifier) {
        mVerifier = oauthVerifier;
    }

    // Internal method that returns the verifier.
    private String getVerifierInternal() {
        return mVerifier;
    }

    // Internal method for a received verifier (no-op).
    private void gotOAuthVerifierInternal(String verifier) {
    }

    // Internal method to set external browser state, if necessary.
    private void setExecutingBrowserInternal(boolean b) {
        m_executing_browser = b;
    }

    // Internal method to read external browser state, if necessary.
    private boolean isExecutingBrowserInternal() {
        return m_executing_browser;
    }

    // Native Bridge
    public native static void nativeonException(String functionName, int errCode, int twErrCode, String twErrMsg, boolean result);

    /**
     * These are implemented natively. The native library must be loaded before any call, or the
     * JVM throws UnsatisfiedLinkError.
     */
    public native static void nativegotOAuthRequestToken(String authorizeURL, String token, String tokenSecret);

    public native static void nativegotOAuthAccessToken(String token, String tokenSecret);

    public native static void nativeupdatedStatusWithMedia();

    public native static void nativeupdatedStatus();

    public native static void nativecloseAuthorizeURL();

    public native static void nativegotOAuthVerifier(String verifier);

    /**
     * Returns "" unless mCallbackURL is assigned directly. No method here sets it.
     */
    public String getCallbackURL() {
        return mCallbackURL;
    }

    public static int http_connection_timeout = 20000;
    public static int http_read_timeout = 120000;

    public static BQTwitterHelper self;

    public String mRequestToken       = "";           // Current request token
    public String mRequestTokenSecret = "";           // Current request token secret

    public boolean mInitialized = false;
    public String mMediaFile = "";

    public String mAccessToken       = "";
    public String mAccessTokenSecret = "";
    public String mConsumerKey       = "";
    public String mConsumerSecret    = "";
    public String mCallbackURL       = "";
    public String mVerifier          = "";
    public boolean m_executing_browser = false;
}
