package com.linecorp.game.authadapter.android.domain;

/**
 * Ranking factor and the access token a sorted score list of a merge is asked with.
 */
public class FactorWithToken {

  public int factor;
  public String accessToken;

  public FactorWithToken(int factor, String accessToken) {
    this.factor = factor;
    this.accessToken = accessToken;
  }
}
