/*
 * Provider that always returns one fixed value; create wraps a non-null value.
 */
package com.linecorp.game.commons.android.injection;

import javax.inject.Provider;

public abstract class SimpleProvider<T> implements Provider<T> {

  @Override
  public abstract T get();

  public static <T> SimpleProvider<T> create(T get) {
    return new AutoValue_SimpleProvider<T>(get);
  }

}
