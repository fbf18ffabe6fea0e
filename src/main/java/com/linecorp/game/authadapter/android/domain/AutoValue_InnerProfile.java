package com.linecorp.game.authadapter.android.domain;

/**
 * Immutable value of four required strings, used by InnerFriendsList as its contacts entries. Null
 * for any part fails the constructor with a NullPointerException naming it, which lets equals and
 * hashCode dereference each field directly.
 */
public final class AutoValue_InnerProfile extends InnerProfile {

  public final String displayName;
  public final String mid;
  public final String pictureUrl;
  public final String statusMessage;

  public AutoValue_InnerProfile(
      String displayName,
      String mid,
      String pictureUrl,
      String statusMessage) {
    if (displayName == null) {
      throw new NullPointerException("Null displayName");
    }
    this.displayName = displayName;
    if (mid == null) {
      throw new NullPointerException("Null mid");
    }
    this.mid = mid;
    if (pictureUrl == null) {
      throw new NullPointerException("Null pictureUrl");
    }
    this.pictureUrl = pictureUrl;
    if (statusMessage == null) {
      throw new NullPointerException("Null statusMessage");
    }
    this.statusMessage = statusMessage;
  }

  @Override
  public String displayName() {
    return displayName;
  }

  @Override
  public String mid() {
    return mid;
  }

  @Override
  public String pictureUrl() {
    return pictureUrl;
  }

  @Override
  public String statusMessage() {
    return statusMessage;
  }

  @Override
  public String toString() {
    return "InnerProfile{"
        + "displayName=" + displayName + ", "
        + "mid=" + mid + ", "
        + "pictureUrl=" + pictureUrl + ", "
        + "statusMessage=" + statusMessage
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any InnerProfile whose four accessors return equal strings, compared
    // case-sensitively; null or any other type gives false.
    if (o instanceof InnerProfile) {
      InnerProfile that = (InnerProfile) o;
      return (this.displayName.equals(that.displayName()))
           && (this.mid.equals(that.mid()))
           && (this.pictureUrl.equals(that.pictureUrl()))
           && (this.statusMessage.equals(that.statusMessage()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-then-xor fold over the four fields in declaration order; order matters because
    // each earlier field's contribution is multiplied again by every later step.
    int h = 1;
    h *= 1000003;
    h ^= this.displayName.hashCode();
    h *= 1000003;
    h ^= this.mid.hashCode();
    h *= 1000003;
    h ^= this.pictureUrl.hashCode();
    h *= 1000003;
    h ^= this.statusMessage.hashCode();
    return h;
  }

}
