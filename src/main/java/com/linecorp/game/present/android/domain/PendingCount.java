/*
 * Holds two int counts, admin and user, as public fields with getter and setter pairs; toString
 * adds no fields, so it prints only the class name.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;

public class PendingCount {

    public int admin;
    public int user;

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

}
