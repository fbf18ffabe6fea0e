/*
 * Immutable provider that holds one non-null value, returns it from get, and bases equality and
 * hashing on that value, so two providers of equal values compare equal.
 */
package com.linecorp.game.commons.android.injection;

public final class AutoValue_SimpleProvider<T> extends SimpleProvider<T> {

  public final T get;

  public AutoValue_SimpleProvider(T get) {
    if (get == null) {
      throw new NullPointerException("Null get");
    }
    this.get = get;
  }

  @Override
  public T get() {
    return get;
  }

  @Override
  public String toString() {
    return "SimpleProvider{get=" + get + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SimpleProvider) {
      SimpleProvider<?> that = (SimpleProvider<?>) o;
      return (this.get.equals(that.get()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1 and multiplying by 1000003 leaves 1000003, which is then XOR-ed with the
    // value's hash.
    int h = 1;
    h *= 1000003;
    h ^= this.get.hashCode();
    return h;
  }

}
