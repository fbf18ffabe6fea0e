package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import app.annotation.RuntimeMarker;

/**
 * One entry of a sorted score list of a merge.
 */
public class InnerScoreWithId {

  @RuntimeMarker
  public String mid;
  @RuntimeMarker
  public Double score;

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }
}
