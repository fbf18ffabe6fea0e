package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the SDK's settings as the game reads them. */
public final class LGCoreInfoModel {
    private final String appId, countryCode, languageCode, phase, channelId;

    public LGCoreInfoModel(String appId, String countryCode, String languageCode, String phase, String channelId) {
        this.appId = appId;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.phase = phase;
        this.channelId = channelId;
    }

    public String appId() {
        return appId;
    }

    public String countryCode() {
        return countryCode;
    }

    public String languageCode() {
        return languageCode;
    }

    public String phase() {
        return phase;
    }

    public String channelId() {
        return channelId;
    }
}
