package com.linecorp.game.authadapter.android.domain;

/**
 * Immutable value of a required Integer code and String message, null-checked in the constructor,
 * with equals and hashCode over both fields.
 */
public final class AutoValue_InnerResError extends InnerResError {

  public final Integer code;
  public final String msg;

  public AutoValue_InnerResError(
      Integer code,
      String msg) {
    if (code == null) {
      throw new NullPointerException("Null code");
    }
    this.code = code;
    if (msg == null) {
      throw new NullPointerException("Null msg");
    }
    this.msg = msg;
  }

  @Override
  public Integer code() {
    return code;
  }

  @Override
  public String msg() {
    return msg;
  }

  @Override
  public String toString() {
    return "InnerResError{"
        + "code=" + code + ", "
        + "msg=" + msg
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InnerResError) {
      InnerResError that = (InnerResError) o;
      return (this.code.equals(that.code()))
           && (this.msg.equals(that.msg()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // With code 0, Integer.hashCode is 0, so h stays 1000003 here; the next multiply wraps past
    // the int range before msg's hash is mixed in.
    h ^= this.code.hashCode();
    h *= 1000003;
    h ^= this.msg.hashCode();
    return h;
  }

}
