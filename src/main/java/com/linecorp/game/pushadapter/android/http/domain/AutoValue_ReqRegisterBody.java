/*
 * Immutable value holding the six strings of a push-registration request. The constructor rejects
 * any null argument with a NullPointerException naming the field, so the accessors, equals and
 * hashCode can dereference every field without checks. Equality and hashing both use all six
 * fields in declaration order.
 */
package com.linecorp.game.pushadapter.android.http.domain;

public final class AutoValue_ReqRegisterBody extends ReqRegisterBody {

  public final String appId;
  public final String deviceId;
  public final String mid;
  public final String notifySvc;
  public final String countryCd;
  public final String langCd;

  public AutoValue_ReqRegisterBody(
      String appId,
      String deviceId,
      String mid,
      String notifySvc,
      String countryCd,
      String langCd) {
    // Checks run in parameter order, so when several arguments are null the message names the
    // first of them, e.g. "Null appId" before deviceId is examined.
    if (appId == null) {
      throw new NullPointerException("Null appId");
    }
    this.appId = appId;
    if (deviceId == null) {
      throw new NullPointerException("Null deviceId");
    }
    this.deviceId = deviceId;
    if (mid == null) {
      throw new NullPointerException("Null mid");
    }
    this.mid = mid;
    if (notifySvc == null) {
      throw new NullPointerException("Null notifySvc");
    }
    this.notifySvc = notifySvc;
    if (countryCd == null) {
      throw new NullPointerException("Null countryCd");
    }
    this.countryCd = countryCd;
    if (langCd == null) {
      throw new NullPointerException("Null langCd");
    }
    this.langCd = langCd;
  }

  @Override
  public String appId() {
    return appId;
  }

  @Override
  public String deviceId() {
    return deviceId;
  }

  @Override
  public String mid() {
    return mid;
  }

  @Override
  public String notifySvc() {
    return notifySvc;
  }

  @Override
  public String countryCd() {
    return countryCd;
  }

  @Override
  public String langCd() {
    return langCd;
  }

  @Override
  public String toString() {
    // Every field, including deviceId and mid, is printed as-is.
    return "ReqRegisterBody{"
        + "appId=" + appId + ", "
        + "deviceId=" + deviceId + ", "
        + "mid=" + mid + ", "
        + "notifySvc=" + notifySvc + ", "
        + "countryCd=" + countryCd + ", "
        + "langCd=" + langCd
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ReqRegisterBody matches, not only this class, and the other side is read through its
    // accessors. That keeps equality symmetric with other implementations that store the values
    // differently.
    if (o instanceof ReqRegisterBody) {
      ReqRegisterBody that = (ReqRegisterBody) o;
      return (this.appId.equals(that.appId()))
           && (this.deviceId.equals(that.deviceId()))
           && (this.mid.equals(that.mid()))
           && (this.notifySvc.equals(that.notifySvc()))
           && (this.countryCd.equals(that.countryCd()))
           && (this.langCd.equals(that.langCd()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash starts at 1, then for each field multiplies by 1000003 and XORs in that field's
    // hash, with int overflow wrapping silently. Because the multiply comes before each XOR, the
    // same values placed in different fields generally give different hashes.
    int h = 1;
    h *= 1000003;
    h ^= this.appId.hashCode();
    h *= 1000003;
    h ^= this.deviceId.hashCode();
    h *= 1000003;
    h ^= this.mid.hashCode();
    h *= 1000003;
    h ^= this.notifySvc.hashCode();
    h *= 1000003;
    h ^= this.countryCd.hashCode();
    h *= 1000003;
    h ^= this.langCd.hashCode();
    return h;
  }

}
