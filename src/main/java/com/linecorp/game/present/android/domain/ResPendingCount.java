/*
 * Wraps a PendingCount as the data of a ResBase response and exposes it through HasData.getData,
 * which returns null until setData runs or the field is assigned.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

public class ResPendingCount extends ResBase implements HasData<PendingCount>{

    @Nullable
    public PendingCount data;

    @Nullable
    @Override
    public PendingCount getData() {
        return data;
    }

    public void setData(PendingCount data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }
}
