package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import javax.annotation.Nullable;

/**
 * Response whose HasData payload is a single InnerPendingCount rather than a list, next to
 * InnerResBase's status fields.
 */
public class InnerResPendingCount extends InnerResBase implements HasData<InnerPendingCount> {

  @Nullable
  public InnerPendingCount data;

  @Override
  @Nullable
  public InnerPendingCount getData() {
    // Null until set; InnerPendingCount's zeroed defaults apply only once an instance is stored.
    return data;
  }

  public void setData(InnerPendingCount data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }

}
