/*
 * Holds one login's result in final fields that the constructor sets once and the accessors only
 * read back; the two nested holders carry the app's version and store links, and eight server
 * settings read from a Properties object.
 */
package com.linecorp.lgcore.model;

import java.util.Properties;

import jp.line.android.sdk.model.Profile;

/** Part of the stand-in for the LINE game core SDK (see LGCore): what a login gives the game. */
public final class LGLoginData {
    private final boolean authType;
    private final String accessToken, verifyToken;
    private final Profile profile;
    private final AppInfo appInfo;
    private final ServerAddress serverAddress;

    public LGLoginData(boolean authType, String accessToken, String verifyToken, Profile profile, AppInfo appInfo,
            ServerAddress serverAddress) {
        this.authType = authType;
        this.accessToken = accessToken;
        this.verifyToken = verifyToken;
        this.profile = profile;
        this.appInfo = appInfo;
        this.serverAddress = serverAddress;
    }

    /** True for a LINE login, false for a guest. */
    public boolean authType() {
        return authType;
    }

    public String accessToken() {
        return accessToken;
    }

    public String verifyToken() {
        return verifyToken;
    }

    public Profile profile() {
        return profile;
    }

    public AppInfo appInfo() {
        return appInfo;
    }

    public ServerAddress serverAddress() {
        return serverAddress;
    }

    /** The app's version and its store pages. */
    public static final class AppInfo {
        private final String appVersion, marketAppLink, marketBrowserLink;

        public AppInfo(String appVersion, String marketAppLink, String marketBrowserLink) {
            this.appVersion = appVersion;
            this.marketAppLink = marketAppLink;
            this.marketBrowserLink = marketBrowserLink;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getMarketAppLink() {
            return marketAppLink;
        }

        public String getMarketBrowserLink() {
            return marketBrowserLink;
        }
    }

    /** The servers' addresses, from the SDK's settings (empty where a setting is missing). */
    public static final class ServerAddress {
        public final String GUESTAUTHSERVER_ADDRESS, GAMESERVER_ADDRESS, BILLINGWSERVER_ADDRESS, LGPROXYSERVER_ADDRESS,
                SCCSERVER_ADDRESS, LGTermsUrl, HTTPS_SERVER_ADDRESS, CDNSERVER_ADDRESS;

        public ServerAddress(Properties settings) {
            GUESTAUTHSERVER_ADDRESS = settings.getProperty("GUESTAUTHSERVER_ADDRESS", "");
            GAMESERVER_ADDRESS = settings.getProperty("GAMESERVER_ADDRESS", "");
            BILLINGWSERVER_ADDRESS = settings.getProperty("BILLINGWSERVER_ADDRESS", "");
            LGPROXYSERVER_ADDRESS = settings.getProperty("LGPROXYSERVER_ADDRESS", "");
            SCCSERVER_ADDRESS = settings.getProperty("SCCSERVER_ADDRESS", "");
            LGTermsUrl = settings.getProperty("LGTermsUrl", "");
            HTTPS_SERVER_ADDRESS = settings.getProperty("HTTPS_SERVER_ADDRESS", "");
            CDNSERVER_ADDRESS = settings.getProperty("CDNSERVER_ADDRESS", "");
        }
    }
}
