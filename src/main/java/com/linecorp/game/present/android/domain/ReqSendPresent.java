/*
 * Holds the two request values contentId and to, each a nullable public String with a getter and
 * setter; toString adds no fields, so it prints only the class name.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

public class ReqSendPresent {

    @Nullable
    public String contentId;

    @Nullable
    public String to;

    @Nullable
    public String getContentId() {
        return contentId;
    }

    @Nullable
    public String getTo() {
        return to;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

}
