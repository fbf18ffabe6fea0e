package com.linecorp.game.authadapter.android.domain;

/**
 * Immutable value of four required strings plus a required Double score, with equals and hashCode
 * over all five. The constructor throws NullPointerException on any null part, naming it, so later
 * methods can rely on non-null fields.
 */
public final class AutoValue_InnerProfileWithScore extends InnerProfileWithScore {

  public final String displayName;
  public final String mid;
  public final String pictureUrl;
  public final String statusMessage;
  public final Double curScoreBest;

  public AutoValue_InnerProfileWithScore(
      String displayName,
      String mid,
      String pictureUrl,
      String statusMessage,
      Double curScoreBest) {
    // Checks run in parameter order, so when several arguments are null the message names the
    // earliest one, and the partly filled object is never returned.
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
    if (curScoreBest == null) {
      throw new NullPointerException("Null curScoreBest");
    }
    this.curScoreBest = curScoreBest;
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
  public Double curScoreBest() {
    return curScoreBest;
  }

  @Override
  public String toString() {
    return "InnerProfileWithScore{"
        + "displayName=" + displayName + ", "
        + "mid=" + mid + ", "
        + "pictureUrl=" + pictureUrl + ", "
        + "statusMessage=" + statusMessage + ", "
        + "curScoreBest=" + curScoreBest
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InnerProfileWithScore) {
      InnerProfileWithScore that = (InnerProfileWithScore) o;
      // Score equality uses Double.equals: 10.0 and 10.0 match, 0.0 and -0.0 do not, and two NaN
      // scores do match.
      return (this.displayName.equals(that.displayName()))
           && (this.mid.equals(that.mid()))
           && (this.pictureUrl.equals(that.pictureUrl()))
           && (this.statusMessage.equals(that.statusMessage()))
           && (this.curScoreBest.equals(that.curScoreBest()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Five-field multiply-then-xor fold; the score's part comes from Double.hashCode, which
    // follows the same bit pattern equals compares, so equal objects hash alike.
    int h = 1;
    h *= 1000003;
    h ^= this.displayName.hashCode();
    h *= 1000003;
    h ^= this.mid.hashCode();
    h *= 1000003;
    h ^= this.pictureUrl.hashCode();
    h *= 1000003;
    h ^= this.statusMessage.hashCode();
    h *= 1000003;
    h ^= this.curScoreBest.hashCode();
    return h;
  }

}
