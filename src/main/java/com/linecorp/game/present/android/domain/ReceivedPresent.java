package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * One pending present of a PendingList: its id (what acceptPresent takes), content and sender.
 */
public class ReceivedPresent {

    @Nullable
    public String id;

    @Nullable
    public String contentId;

    @Nullable
    public String from;

    @Nullable
    public Long createdAt;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

}
