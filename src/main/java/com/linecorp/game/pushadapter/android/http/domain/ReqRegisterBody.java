package com.linecorp.game.pushadapter.android.http.domain;

/**
 * Register request body: the app, the device's push token, the user and where the user is.
 */
public abstract class ReqRegisterBody {

  public abstract String appId();

  public abstract String deviceId();

  public abstract String mid();

  public abstract String notifySvc();

  public abstract String countryCd();

  public abstract String langCd();

  public static ReqRegisterBody create(String appId, String deviceId, String mid, String notifySvc, String countryCd, String langCd) {
    return new AutoValue_ReqRegisterBody(appId, deviceId, mid, notifySvc, countryCd, langCd);
  }
}
