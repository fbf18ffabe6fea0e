/*
 * Holds two lists of ReceivedPresent, admin and user, readable as public fields or through
 * getters; either list is null until it is set.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

import java.util.List;

public class PendingList {

    @Nullable
    public List<ReceivedPresent> admin;

    @Nullable
    public List<ReceivedPresent> user;

    @Nullable
    public List<ReceivedPresent> getAdmin() {
        return admin;
    }

    @Nullable
    public List<ReceivedPresent> getUser() {
        return user;
    }

    public void setAdmin(List<ReceivedPresent> admin) {
        this.admin = admin;
    }

    public void setUser(List<ReceivedPresent> user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output shows only the class name, not the
        // lists.
        return MoreObjects.toStringHelper(this).toString();
    }

}
