/*
 * An abstract profile of four strings; create builds one as an AutoValue_InnerProfile.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class InnerProfile {

  public abstract String displayName();

  public abstract String mid();

  public abstract String pictureUrl();

  public abstract String statusMessage();

  /**
   * Gson can't build the abstract class, so it deserializes into this concrete subclass instead.
   */
  public static Type type = new TypeToken<AutoValue_InnerProfile>() {}.getType();

  public static InnerProfile create(String displayName, String mid, String pictureUrl, String statusMessage) {
    return new AutoValue_InnerProfile(displayName, mid, pictureUrl, statusMessage);
  }
}
