/*
 * Read-only profile view with a best score; subclasses supply each value.
 */
package com.linecorp.game.authadapter.android.domain;

public abstract class InnerProfileWithScore {

  public abstract String displayName();

  public abstract String mid();

  public abstract String pictureUrl();

  public abstract String statusMessage();

  /**
   * Boxed, so it can be null.
   */
  public abstract Double curScoreBest();
}
