/*
 * Immutable pair of a nullable header map and a nullable body, the same shape as HttpResData but a
 * distinct type. Equals, hashCode and toString are built from the two fields.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.List;
import java.util.Map;

public final class AutoValue_InnerHttpResData extends InnerHttpResData {

  public final Map<String, List<String>> headers;
  public final String body;

  public AutoValue_InnerHttpResData(
      Map<String, List<String>> headers,
      String body) {
    this.headers = headers;
    this.body = body;
  }

  @Override
  public Map<String, List<String>> headers() {
    return headers;
  }

  @Override
  public String body() {
    return body;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Only InnerHttpResData instances can match, so an HttpResData with identical headers and body
    // is still unequal.
    if (o instanceof InnerHttpResData) {
      InnerHttpResData that = (InnerHttpResData) o;
      return (this.headers == null ? that.headers() == null : this.headers.equals(that.headers()))
           && (this.body == null ? that.body() == null : this.body.equals(that.body()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null field adds 0 to the hash, matching the null-tolerant comparison in equals.
    h ^= (headers == null) ? 0 : this.headers.hashCode();
    h *= 1000003;
    h ^= (body == null) ? 0 : this.body.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "InnerHttpResData{"
         + "headers=" + headers + ", "
         + "body=" + body
        + "}";
  }

}
