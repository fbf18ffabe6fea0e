package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * Fields of an accept request: the id of the received present.
 */
public class ReqAcceptPresent {

    @Nullable
    public String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

}
