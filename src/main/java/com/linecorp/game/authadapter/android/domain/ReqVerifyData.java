package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * Verify request: reqStr is the encrypted "mid,accessToken" of the stored login.
 */
public class ReqVerifyData extends ReqBase {

  public String reqStr = "";

  public void setReqStr(String reqStr) {
    this.reqStr = reqStr;
  }
}
