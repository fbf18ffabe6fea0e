package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import javax.annotation.Nullable;

import java.util.List;

/**
 * Response carrying a nullable list of ranking meta entries as its HasData payload, plus a
 * nullable cache interval, on top of InnerResBase's status fields.
 */
public class InnerResGetRankingMetaInfo extends InnerResBase
    implements HasData<List<InnerRankingMetaInfo>> {
  @Nullable
  public Double cacheInterval;
  @Nullable
  public List<InnerRankingMetaInfo> data;

  @Nullable
  public Double getCacheInterval() {
    return cacheInterval;
  }

  @Override
  @Nullable
  public List<InnerRankingMetaInfo> getData() {
    // Null when no data was set, so callers must check before iterating.
    return data;
  }

  public void setCacheInterval(Double cacheInterval) {
    this.cacheInterval = cacheInterval;
  }

  public void setData(List<InnerRankingMetaInfo> data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }

}
