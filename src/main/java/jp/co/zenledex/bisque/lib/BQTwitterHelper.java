package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.net.Uri;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Helper for Twitter cooperation.
 */
public class BQTwitterHelper {
    /**
     * Lazily creates the one shared instance. The wrappers below call this too, so any of them
     * creates the instance.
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

    // Method that gets a request token; native code gets its authorize URL, token and secret.
    public static void getOAuthRequestToken(String callbackURL) {
        getInstance().getOAuthRequestTokenInternal(callbackURL);
    }

    // Method that opens the authorize URL.
    public static void openAuthorizeURL(String authorizeURL) {
        // Opens it in the browser on the UI thread and sets the executing-browser flag.
        getInstance().openAuthorizeURLInternal(authorizeURL);
    }

    // Method that closes the authorize URL.
    public static void closeAuthorizeURL() {
        getInstance().closeAuthorizeURLInternal();
    }

    // Method that exchanges the request token and verifier for an access token.
    public static void getOAuthAccessToken(String oauthToken, String oauthTokenSecret, String oauthVerifier) {
        getInstance().getOAuthAccessTokenInternal(oauthToken, oauthTokenSecret, oauthVerifier);
    }

    // Method that sets the consumer key.
    public static void setConsumerKey(String consumerKey, String consumerSecret) {
        getInstance().setConsumerKeyInternal(consumerKey, consumerSecret);
    }

    // Method that sets the access token.
    public static void setAccessToken(String accessToken, String accessTokenSecret) {
        getInstance().setAccessTokenInternal(accessToken, accessTokenSecret);
    }

    // Method that posts a status with a media file.
    public static void updateStatusWithMedia(String status, String mediaFile) {
        getInstance().updateStatusInternal(true, status, mediaFile);
    }

    // Method that posts a status.
    public static void updateStatus(String status) {
        getInstance().updateStatusInternal(false, status, "");
    }

    // A static method that wraps an internal method
    public static void refreshAuthorization() {
        getInstance().refreshAuthorizationInternal();
    }

    // Method that keeps the oauth_verifier of the callback URI.
    public static void setVerifier(String urlSchemeUri) {
        String verifier = Uri.parse(urlSchemeUri).getQueryParameter("oauth_verifier");
        getInstance().setVerifierInternal(verifier != null ? verifier : "");
    }

    // A static method that wraps an internal method
    public static String getVerifier() {
        // "" until setVerifier gets a callback URI with an oauth_verifier.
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

    // Internal method for acquiring Request Token.
    private void getOAuthRequestTokenInternal(final String callbackURL) {
        mCallbackURL = callbackURL;
        new TwitterCall("getOAuthRequestToken") {
            Runnable call(Twitter twitter) throws TwitterException {
                final RequestToken token = twitter.getOAuthRequestToken(callbackURL);
                mRequestToken = token.getToken();
                mRequestTokenSecret = token.getTokenSecret();
                return new Runnable() {
                    public void run() {
                        nativegotOAuthRequestToken(token.getAuthorizationURL(), token.getToken(), token.getTokenSecret());
                    }
                };
            }
        }.start();
    }

    // Internal method for opening the authorize URL.
    private void openAuthorizeURLInternal(final String authorizeURL) {
        m_executing_browser = true;
        final Activity activity = HandlerJava.m_instance.getActivity();
        HandlerJava.m_instance.runOnUIThread(new Runnable() {
            public void run() {
                new BQUrlScheme(activity).execUrlScheme(authorizeURL);
            }
        });
    }

    // Internal method for closing the authorize URL.
    private void closeAuthorizeURLInternal() {
        m_executing_browser = false;
        HandlerJava.m_instance.runOnGLThread(new Runnable() {
            public void run() {
                nativecloseAuthorizeURL();
            }
        });
    }

    // Internal method for acquiring Access Token, which is kept for the calls after it.
    private void getOAuthAccessTokenInternal(final String oauthToken, final String oauthTokenSecret, final String oauthVerifier) {
        new TwitterCall("getOAuthAccessToken") {
            Runnable call(Twitter twitter) throws TwitterException {
                final AccessToken token = twitter.getOAuthAccessToken(new RequestToken(oauthToken, oauthTokenSecret), oauthVerifier);
                setAccessTokenInternal(token.getToken(), token.getTokenSecret());
                return new Runnable() {
                    public void run() {
                        nativegotOAuthAccessToken(token.getToken(), token.getTokenSecret());
                    }
                };
            }
        }.start();
    }

    // Internal method for setting Consumer Key.
    private void setConsumerKeyInternal(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }

    // Internal method for setting Access Token.
    private void setAccessTokenInternal(String accessToken, String accessTokenSecret) {
        mAccessToken = accessToken;
        mAccessTokenSecret = accessTokenSecret;
    }

    // Internal method for updating status in Twitter.
    private void updateStatusInternal(final boolean useMedia, final String status, final String mediaFile) {
        mMediaFile = mediaFile;
        new TwitterCall(useMedia ? "updateStatusWithMedia" : "updateStatus") {
            Runnable call(Twitter twitter) throws TwitterException {
                StatusUpdate update = new StatusUpdate(status);
                if (useMedia) {
                    update.setMedia(new File(mediaFile));
                }
                twitter.updateStatus(update);
                return new Runnable() {
                    public void run() {
                        if (useMedia) {
                            nativeupdatedStatusWithMedia();
                        } else {
                            nativeupdatedStatus();
                        }
                    }
                };
            }
        }.start();
    }

    // Internal method for refreshing authorization: without the access token the next call
    // authorizes again.
    private void refreshAuthorizationInternal() {
        setAccessTokenInternal("", "");
        mVerifier = "";
    }

    // A client for the kept keys with the timeouts of setHttpTimeout.
    private Twitter newTwitter() {
        ConfigurationBuilder conf = new ConfigurationBuilder()
                .setOAuthConsumerKey(mConsumerKey).setOAuthConsumerSecret(mConsumerSecret)
                .setHttpConnectionTimeout(http_connection_timeout).setHttpReadTimeout(http_read_timeout);
        if (mAccessToken.length() > 0) {
            conf.setOAuthAccessToken(mAccessToken).setOAuthAccessTokenSecret(mAccessTokenSecret);
        }
        return new TwitterFactory(conf.build()).getInstance();
    }

    /**
     * A Twitter call off the UI thread. Its result, or its failure as nativeonException, is
     * reported on the GL thread.
     */
    private abstract class TwitterCall extends Thread {
        private final String functionName;

        TwitterCall(String functionName) {
            this.functionName = functionName;
        }

        abstract Runnable call(Twitter twitter) throws TwitterException;

        public void run() {
            Runnable report;
            try {
                report = call(newTwitter());
            } catch (final TwitterException e) {
                report = new Runnable() {
                    public void run() {
                        nativeonException(functionName, e.getStatusCode(), e.getErrorCode(), e.getErrorMessage(), false);
                    }
                };
            } catch (final RuntimeException e) {
                report = new Runnable() {
                    public void run() {
                        nativeonException(functionName, -1, -1, e.getMessage(), false);
                    }
                };
            }
            HandlerJava.m_instance.runOnGLThread(report);
        }
    }

    // Internal method to set the verifier.
    private void setVerifierInternal(String oauthVerifier) {
        mVerifier = oauthVerifier;
    }

    // Internal method that returns the verifier.
    private String getVerifierInternal() {
        return mVerifier;
    }

    // Internal method for a received verifier.
    private void gotOAuthVerifierInternal(final String verifier) {
        HandlerJava.m_instance.runOnGLThread(new Runnable() {
            public void run() {
                nativegotOAuthVerifier(verifier);
            }
        });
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
     * Returns the callback URL of the last getOAuthRequestToken, "" before it.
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
