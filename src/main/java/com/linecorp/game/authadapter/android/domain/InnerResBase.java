package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * Base of the response types, holding txid, a status code and a status message; subclasses add a
 * data payload.
 */
public class InnerResBase {

  @Nullable
  public String txid;

  /**
   * Builds a base response with the given txid, status code 99999.0 and the message internal
   * error.
   */
  static public InnerResBase error(String txid) {
    InnerResBase r = new InnerResBase();
    r.setTxid(txid);
    r.setStatusCode(99999.0);
    r.setStatusMessage("internal error");
    return r;
  }

  public InnerResBase() {
    // A fresh response reports status 0.0 rather than null, while txid and statusMessage start
    // null.
    statusCode = 0.0;
  }

  public Double statusCode;
  @Nullable
    public String statusMessage;

  public Double getStatusCode() {
    return statusCode;
  }

  @Nullable
  public String getStatusMessage() {
    return statusMessage;
  }

  @Nullable
  public String getTxid() {
    return txid;
  }

  public void setStatusCode(Double statusCode) {
    this.statusCode = statusCode;
  }

  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }

  public void setTxid(String txid) {
    this.txid = txid;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }

}
