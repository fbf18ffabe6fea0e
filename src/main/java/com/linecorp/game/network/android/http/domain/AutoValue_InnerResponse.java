/*
 * Immutable result record keyed by a transaction id and a numeric code, carrying response data as
 * a Gson JsonObject and an optional exception. The constructor rejects a null txid or code, so
 * equals and hashCode can call them directly. httpResData and e stay nullable and are compared
 * with null checks.
 */
package com.linecorp.game.network.android.http.domain;

import com.google.gson.JsonObject;

public final class AutoValue_InnerResponse extends InnerResponse {

  public final String txid;
  public final JsonObject httpResData;
  public final Long code;
  public final Exception e;

  public AutoValue_InnerResponse(
      String txid,
      JsonObject httpResData,
      Long code,
      Exception e) {
    // Null checks run in field order, so a null txid is reported before a null code.
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    this.httpResData = httpResData;
    if (code == null) {
      throw new NullPointerException("Null code");
    }
    this.code = code;
    this.e = e;
  }

  @Override
  public String txid() {
    return txid;
  }

  @Override
  public JsonObject httpResData() {
    return httpResData;
  }

  @Override
  public Long code() {
    return code;
  }

  @Override
  public Exception e() {
    return e;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InnerResponse) {
      InnerResponse that = (InnerResponse) o;
      // Throwable does not override equals, so e matches only the same exception object unless a
      // subclass defines its own equals. JsonObject compares by its members.
      return (this.txid.equals(that.txid()))
           && (this.httpResData == null ? that.httpResData() == null : this.httpResData.equals(that.httpResData()))
           && (this.code.equals(that.code()))
           && (this.e == null ? that.e() == null : this.e.equals(that.e()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.txid.hashCode();
    h *= 1000003;
    h ^= (httpResData == null) ? 0 : this.httpResData.hashCode();
    h *= 1000003;
    h ^= this.code.hashCode();
    h *= 1000003;
    h ^= (e == null) ? 0 : this.e.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "InnerResponse{"
         + "txid=" + txid + ", "
         + "httpResData=" + httpResData + ", "
         + "code=" + code + ", "
         + "e=" + e
        + "}";
  }

}
