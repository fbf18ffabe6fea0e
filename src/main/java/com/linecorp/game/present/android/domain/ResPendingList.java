/*
 * Carries a PendingList as the data of a ResBase response; HasData.getData returns the field as it
 * stands, so it is null when no data was set.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

public class ResPendingList extends ResBase implements HasData<PendingList> {

    @Nullable
    public PendingList data;

    @Nullable
    @Override
    public PendingList getData() {
        return data;
    }

    public void setData(PendingList data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }
}
