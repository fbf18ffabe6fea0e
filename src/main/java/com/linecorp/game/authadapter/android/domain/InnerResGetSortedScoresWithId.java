package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import javax.annotation.Nullable;

import java.util.List;

/**
 * Response whose HasData payload is a nullable list of InnerScoreWithId, alongside the status
 * fields from InnerResBase.
 */
public class InnerResGetSortedScoresWithId extends InnerResBase
    implements HasData<List<InnerScoreWithId>> {
  @Nullable
  public List<InnerScoreWithId> data;

  @Override
  @Nullable
  public List<InnerScoreWithId> getData() {
    // Returns the stored list itself, null until set, so callers see null rather than an empty
    // list.
    return data;
  }

  public void setData(List<InnerScoreWithId> data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }

}
