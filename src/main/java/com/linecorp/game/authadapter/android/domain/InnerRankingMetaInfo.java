package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * Mutable holder of three nullable Doubles, each null until set; toString adds no fields and so
 * prints only the class name.
 */
public class InnerRankingMetaInfo {

  @Nullable
  public Double factor;
  @Nullable
  public Double factorType;
  @Nullable
  public Double reservedResetTimestamp;

  @Nullable
  public Double getFactor() {
    return factor;
  }

  @Nullable
  public Double getFactorType() {
    return factorType;
  }

  @Nullable
  public Double getReservedResetTimestamp() {
    return reservedResetTimestamp;
  }

  /**
   * Setters accept null, which returns a field to its unset state.
   */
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
    return MoreObjects.toStringHelper(this).toString();
  }

}
