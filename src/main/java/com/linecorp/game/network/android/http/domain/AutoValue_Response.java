/*
 * Immutable result record for a request, keyed by a non-null transaction id and code, holding
 * parsed HttpResData and any exception, either of which may be null. It mirrors InnerResponse but
 * stores HttpResData instead of a JsonObject, and its equals matches only Response instances.
 */
package com.linecorp.game.network.android.http.domain;

public final class AutoValue_Response extends Response {

  public final String txid;
  public final HttpResData httpResData;
  public final Long code;
  public final Exception e;

  public AutoValue_Response(
      String txid,
      HttpResData httpResData,
      Long code,
      Exception e) {
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
    // httpResData is stored unchecked; a null is kept as is, and equals and hashCode treat it as
    // 0.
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
  public HttpResData httpResData() {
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
    if (o instanceof Response) {
      Response that = (Response) o;
      // txid and code are dereferenced without null checks because the constructor guarantees
      // both. The two nullable fields match only when both sides are null or equals holds.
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
    return "Response{"
         + "txid=" + txid + ", "
         + "httpResData=" + httpResData + ", "
         + "code=" + code + ", "
         + "e=" + e
        + "}";
  }

}
