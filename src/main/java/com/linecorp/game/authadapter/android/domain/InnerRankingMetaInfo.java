package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import app.annotation.RuntimeMarker;

/**
 * All three fields are boxed Doubles with no defaults; they are null until set, and unboxing an
 * unset one throws NullPointerException.
 */
public class InnerRankingMetaInfo {

  @RuntimeMarker
  public Double factor;
  @RuntimeMarker
  public Double factorType;
  @RuntimeMarker
  public Double reservedResetTimestamp;

  @RuntimeMarker
  public Double getFactor() {
    return factor;
  }

  @RuntimeMarker
  public Double getFactorType() {
    return factorType;
  }

  @RuntimeMarker
  public Double getReservedResetTimestamp() {
    return reservedResetTimestamp;
  }

  public void setFactor(Double factor) {
    this.factor = factor;
  }

  public void setFactorType(Double factorType) {
    this.factorType = factorType;
  }

  public void setReservedResetTimestamp(Double reservedResetTimestamp) {
    this.reservedResetTimestamp = reservedResetTimestamp;
  }

  @Override
  public String toString() {
    // No values are added, so the output holds only the class name.
    return MoreObjects.toStringHelper(this).toString();
  }

}
