package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import app.annotation.RuntimeMarker;

import java.util.List;

/**
 * Nothing here sorts or checks order; data is returned exactly as set, null included.
 */
public class InnerResGetSortedScoresWithId extends InnerResBase
    implements HasData<List<InnerScoreWithId>> {
  @RuntimeMarker
  public List<InnerScoreWithId> data;

  @Override
  @RuntimeMarker
  public List<InnerScoreWithId> getData() {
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
