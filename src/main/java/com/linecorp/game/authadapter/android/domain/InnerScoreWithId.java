package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * One entry of a sorted score list of a merge.
 */
public class InnerScoreWithId {

  @Nullable
  public String mid;
  @Nullable
  public Double score;

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }
}
