package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import javax.annotation.Nullable;

import java.util.List;

/**
 * Generic response whose HasData payload is a nullable list of InnerPresentMeta<T>, with T fixed
 * by the caller's declared type.
 */
public class InnerResPresentMetaData<T> extends InnerResBase implements HasData<List<InnerPresentMeta<T>>> {

  @Nullable
  public List<InnerPresentMeta<T>> data;

  @Override
  @Nullable
  public List<InnerPresentMeta<T>> getData() {
    // Null until set, so an absent payload reads as null, not as an empty list.
    return data;
  }

  public void setData(List<InnerPresentMeta<T>> data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }

}
