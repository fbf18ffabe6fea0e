package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

/**
 * Payload of a verify answer: the game token the later requests carry.
 */
public class VerifyData {

  public String gameToken;

  public String getGameToken() {
    return gameToken;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }
}
