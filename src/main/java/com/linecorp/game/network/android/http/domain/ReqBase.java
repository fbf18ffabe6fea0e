/*
 * Mutable set of request fields: transaction id, app id, country code and accept language, each
 * defaulting to an empty string.
 */
package com.linecorp.game.network.android.http.domain;

public class ReqBase {

    /**
     * The fields are public and the setters do no checks, so a null can replace the empty-string
     * defaults.
     */
    public String txid = "";
    public String appId = "";
    public String countryCode = "";
    public String acceptLanguage = "";

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }
}
