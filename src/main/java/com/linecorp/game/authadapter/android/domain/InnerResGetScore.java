package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import javax.annotation.Nullable;

import java.util.List;

/**
 * Response whose HasData payload is a nullable list of InnerScore, added to InnerResBase's status
 * fields.
 */
public class InnerResGetScore extends InnerResBase
    implements HasData<List<InnerScore>> {
  @Nullable
  public List<InnerScore> data;

  @Override
  @Nullable
  public List<InnerScore> getData() {
    // Null until set, so a response without data yields null rather than an empty list.
    return data;
  }

  public void setData(List<InnerScore> data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }

}
