package com.linecorp.game.authadapter.android.domain;

/**
 * Paging of a friends request of a merge; its fields become the query string.
 */
public class ReqGetFriends {

  public int start = 1;
  public int display = 100;
}
