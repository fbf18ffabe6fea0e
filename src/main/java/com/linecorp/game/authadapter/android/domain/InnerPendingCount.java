package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

/**
 * Mutable pair of Double counters, user and admin, with getters and setters.
 */
public class InnerPendingCount {

  public Double user;
  public Double admin;

  public InnerPendingCount() {
    // Both start at 0.0, so a fresh instance has no null counts.
    admin = user = 0.0;
  }

  public Double getAdmin() {
    return admin;
  }

  public Double getUser() {
    return user;
  }

  public void setAdmin(Double admin) {
    this.admin = admin;
  }

  public void setUser(Double user) {
    this.user = user;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }

}
