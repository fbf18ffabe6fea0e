/*
 * Carries a list of PresentMeta<T> as the data of a ResBase response; T is the type of each
 * entry's sourceData and text, and getData returns the stored list, possibly null.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

import java.util.List;

public class ResPresentMetaData<T> extends ResBase implements HasData<List<PresentMeta<T>>> {

    @Nullable
    public List<PresentMeta<T>> data;

    @Nullable
    @Override
    public List<PresentMeta<T>> getData() {
        return data;
    }

    public void setData(List<PresentMeta<T>> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }
}
