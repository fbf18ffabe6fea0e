/*
 * Immutable pair of an error code and its message.
 */
package com.linecorp.game.authadapter.android.domain;

public abstract class InnerResError {

  public abstract Integer code();

  public abstract String msg();

  /**
   * Builds the AutoValue_InnerResError subclass from both values.
   */
  public static InnerResError create(Integer code, String msg) {
    return new AutoValue_InnerResError(code, msg);
  }
}
