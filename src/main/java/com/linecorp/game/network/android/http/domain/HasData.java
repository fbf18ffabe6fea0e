/*
 * Contract for objects that expose a payload of type T, possibly null.
 */
package com.linecorp.game.network.android.http.domain;

import javax.annotation.Nullable;

public interface HasData<T> {
  @Nullable
  T getData();
}
