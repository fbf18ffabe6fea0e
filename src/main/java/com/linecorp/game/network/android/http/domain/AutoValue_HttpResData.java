/*
 * Immutable value holding a response's header map and body string, both allowed to be null.
 * Equals, hashCode and toString are built from these two fields, so two instances with equal
 * contents compare equal and hash alike.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.List;
import java.util.Map;

public final class AutoValue_HttpResData extends HttpResData {

  public final Map<String, List<String>> headers;
  public final String body;

  public AutoValue_HttpResData(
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
    // Matches any HttpResData through its accessors, but never an InnerHttpResData, which is a
    // separate type.
    if (o instanceof HttpResData) {
      HttpResData that = (HttpResData) o;
      return (this.headers == null ? that.headers() == null : this.headers.equals(that.headers()))
           && (this.body == null ? that.body() == null : this.body.equals(that.body()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With both fields null, the result is 1000003 squared wrapped to an int, which is -721379959.
    int h = 1;
    h *= 1000003;
    h ^= (headers == null) ? 0 : this.headers.hashCode();
    h *= 1000003;
    h ^= (body == null) ? 0 : this.body.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "HttpResData{"
         + "headers=" + headers + ", "
         + "body=" + body
        + "}";
  }

}
