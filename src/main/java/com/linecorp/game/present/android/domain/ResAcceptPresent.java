package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

/**
 * Response whose payload is the id of the present. Data stays null until set.
 */
public class ResAcceptPresent extends ResBase implements HasData<String> {

    @Nullable
    public String data;

    @Nullable
    @Override
    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }
}
