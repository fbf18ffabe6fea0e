package com.linecorp.game.authadapter.android.domain;

import java.util.List;

/**
 * Immutable value of four Double counters and a list of profiles, all five required. The
 * constructor rejects null for each part with a NullPointerException naming it, so the accessors,
 * equals and hashCode use the fields without null checks. equals and hashCode cover the same five
 * fields, keeping equal objects' hashes equal.
 */
public final class AutoValue_InnerFriendsList extends InnerFriendsList {

  public final Double count;
  public final Double display;
  public final Double start;
  public final Double total;
  public final List<AutoValue_InnerProfile> contacts;

  public AutoValue_InnerFriendsList(
      Double count,
      Double display,
      Double start,
      Double total,
      List<AutoValue_InnerProfile> contacts) {
    if (count == null) {
      throw new NullPointerException("Null count");
    }
    this.count = count;
    if (display == null) {
      throw new NullPointerException("Null display");
    }
    this.display = display;
    if (start == null) {
      throw new NullPointerException("Null start");
    }
    this.start = start;
    if (total == null) {
      throw new NullPointerException("Null total");
    }
    this.total = total;
    if (contacts == null) {
      throw new NullPointerException("Null contacts");
    }
    this.contacts = contacts;
  }

  @Override
  public Double count() {
    return count;
  }

  @Override
  public Double display() {
    return display;
  }

  @Override
  public Double start() {
    return start;
  }

  @Override
  public Double total() {
    return total;
  }

  @Override
  public List<AutoValue_InnerProfile> contacts() {
    return contacts;
  }

  @Override
  public String toString() {
    return "InnerFriendsList{"
        + "count=" + count + ", "
        + "display=" + display + ", "
        + "start=" + start + ", "
        + "total=" + total + ", "
        + "contacts=" + contacts
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against the abstract parent type through its accessors, so any InnerFriendsList
    // with equal values matches. Double.equals compares bit patterns, so 0.0 and -0.0 differ while
    // NaN equals NaN. contacts compare by List.equals, element by element in order.
    if (o instanceof InnerFriendsList) {
      InnerFriendsList that = (InnerFriendsList) o;
      return (this.count.equals(that.count()))
           && (this.display.equals(that.display()))
           && (this.start.equals(that.start()))
           && (this.total.equals(that.total()))
           && (this.contacts.equals(that.contacts()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds each field in turn: multiply by 1000003 with int wrap-around, then xor in the field's
    // hash; for example, h is 1000003 after the first multiply.
    int h = 1;
    h *= 1000003;
    h ^= this.count.hashCode();
    h *= 1000003;
    h ^= this.display.hashCode();
    h *= 1000003;
    h ^= this.start.hashCode();
    h *= 1000003;
    h ^= this.total.hashCode();
    h *= 1000003;
    h ^= this.contacts.hashCode();
    return h;
  }

}
