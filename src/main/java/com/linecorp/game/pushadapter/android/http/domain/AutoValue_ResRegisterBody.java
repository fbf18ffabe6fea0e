/*
 * Immutable pair of a success flag and a Gson JsonObject payload, both required non-null. The
 * constructor enforces this, and equals and hashCode rely on it.
 */
package com.linecorp.game.pushadapter.android.http.domain;

import com.google.gson.JsonObject;

public final class AutoValue_ResRegisterBody extends ResRegisterBody {

  public final Boolean success;
  public final JsonObject data;

  public AutoValue_ResRegisterBody(
      Boolean success,
      JsonObject data) {
    if (success == null) {
      throw new NullPointerException("Null success");
    }
    this.success = success;
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    this.data = data;
  }

  @Override
  public Boolean success() {
    return success;
  }

  @Override
  public JsonObject data() {
    return data;
  }

  @Override
  public String toString() {
    return "ResRegisterBody{"
        + "success=" + success + ", "
        + "data=" + data
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ResRegisterBody) {
      ResRegisterBody that = (ResRegisterBody) o;
      // Boolean.equals compares values, not identity, and JsonObject.equals compares the object's
      // members, so two separately parsed payloads with equal content match.
      return (this.success.equals(that.success()))
           && (this.data.equals(that.data()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-then-XOR scheme as the request body, over success and then data.
    int h = 1;
    h *= 1000003;
    h ^= this.success.hashCode();
    h *= 1000003;
    h ^= this.data.hashCode();
    return h;
  }

}
