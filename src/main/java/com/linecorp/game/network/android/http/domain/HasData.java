package com.linecorp.game.network.android.http.domain;

import app.annotation.RuntimeMarker;

public interface HasData<T> {
  /**
   * Returns the payload typed as T; implementations decide whether null is allowed.
   */
  @RuntimeMarker
  T getData();
}
