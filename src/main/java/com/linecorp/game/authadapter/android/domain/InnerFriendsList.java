package com.linecorp.game.authadapter.android.domain;

import com.google.common.collect.ImmutableList;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Abstract parent of AutoValue_InnerFriendsList, supplying a Gson type for the concrete class and
 * a shared empty instance.
 */
public abstract class InnerFriendsList {

  public abstract Double count();

  public abstract Double display();

  public abstract Double start();

  public abstract Double total();

  public abstract List<AutoValue_InnerProfile> contacts();

  /**
   * Points Gson at the concrete class, since the abstract one cannot be instantiated.
   */
  public static Type type = new TypeToken<AutoValue_InnerFriendsList>() {}.getType();

  /**
   * createEmpty returns this one object on every call.
   */
  public static final InnerFriendsList __empty_value = new AutoValue_InnerFriendsList(0.0, 0.0, 0.0, 0.0, ImmutableList.<AutoValue_InnerProfile>of());

  public static InnerFriendsList createEmpty() {
    return __empty_value;
  }
}
