/*
 * Immutable, generic parse result pairing the HTTP code with the server's status code and message,
 * plus the decoded payload and any error as Guava Optionals. Every field is required: a missing
 * payload or error is given as Optional.absent() rather than null. This lets equals, hashCode and
 * toString use the fields without null checks.
 */
package com.linecorp.game.network.android.http.domain;

import com.google.common.base.Optional;

public final class AutoValue_ParsedResponse<T> extends ParsedResponse<T> {

  public final Long httpCode;
  public final Optional<T> data;
  public final Long statusCode;
  public final String statusMessage;
  public final Optional<Exception> e;

  public AutoValue_ParsedResponse(
      Long httpCode,
      Optional<T> data,
      Long statusCode,
      String statusMessage,
      Optional<Exception> e) {
    // Each argument is checked in declaration order, and the first null one throws
    // NullPointerException naming it; for example, a null data with a valid httpCode reports "Null
    // data".
    if (httpCode == null) {
      throw new NullPointerException("Null httpCode");
    }
    this.httpCode = httpCode;
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    this.data = data;
    if (statusCode == null) {
      throw new NullPointerException("Null statusCode");
    }
    this.statusCode = statusCode;
    if (statusMessage == null) {
      throw new NullPointerException("Null statusMessage");
    }
    this.statusMessage = statusMessage;
    if (e == null) {
      throw new NullPointerException("Null e");
    }
    this.e = e;
  }

  @Override
  public Long httpCode() {
    return httpCode;
  }

  @Override
  public Optional<T> data() {
    return data;
  }

  @Override
  public Long statusCode() {
    return statusCode;
  }

  @Override
  public String statusMessage() {
    return statusMessage;
  }

  @Override
  public Optional<Exception> e() {
    return e;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ParsedResponse) {
      // The type argument is not compared. So ParsedResponse<String> and ParsedResponse<Integer>
      // with equal fields, such as both having absent data, are equal.
      ParsedResponse<?> that = (ParsedResponse<?>) o;
      return (this.httpCode.equals(that.httpCode()))
           && (this.data.equals(that.data()))
           && (this.statusCode.equals(that.statusCode()))
           && (this.statusMessage.equals(that.statusMessage()))
           && (this.e.equals(that.e()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in one field's hash, so field order matters and int
    // overflow simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= this.httpCode.hashCode();
    h *= 1000003;
    h ^= this.data.hashCode();
    h *= 1000003;
    h ^= this.statusCode.hashCode();
    h *= 1000003;
    h ^= this.statusMessage.hashCode();
    h *= 1000003;
    h ^= this.e.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ParsedResponse{"
         + "httpCode=" + httpCode + ", "
         + "data=" + data + ", "
         + "statusCode=" + statusCode + ", "
         + "statusMessage=" + statusMessage + ", "
         + "e=" + e
        + "}";
  }

}
