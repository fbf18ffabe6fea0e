package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import app.annotation.RuntimeMarker;

/**
 * No constructor defaults: every field stays null until set. sourceData and text share the single
 * type T.
 */
public class InnerPresentMeta<T> {

  @RuntimeMarker
  public String contentId;
  /**
   * Boxed Double, so this is null when unset and must be checked before unboxing.
   */
  @RuntimeMarker
  public Double duplicateMinimumIntervalMinutes;
  @RuntimeMarker
  public T sourceData;
  @RuntimeMarker
  public String sourceType;
  @RuntimeMarker
  public T text;
  /**
   * Kept as a String; nothing here parses it into another type.
   */
  @RuntimeMarker
  public String valid;

  @RuntimeMarker
  public String getContentId() {
    return contentId;
  }

  @RuntimeMarker
  public Double getDuplicateMinimumIntervalMinutes() {
    return duplicateMinimumIntervalMinutes;
  }

  @RuntimeMarker
  public T getSourceData() {
    return sourceData;
  }

  @RuntimeMarker
  public String getSourceType() {
    return sourceType;
  }

  @RuntimeMarker
  public T getText() {
    return text;
  }

  @RuntimeMarker
  public String getValid() {
    return valid;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public void setDuplicateMinimumIntervalMinutes(Double duplicateMinimumIntervalMinutes) {
    this.duplicateMinimumIntervalMinutes = duplicateMinimumIntervalMinutes;
  }

  public void setSourceData(T sourceData) {
    this.sourceData = sourceData;
  }

  public void setSourceType(String sourceType) {
    this.sourceType = sourceType;
  }

  public void setText(T text) {
    this.text = text;
  }

  public void setValid(String valid) {
    this.valid = valid;
  }

  @Override
  public String toString() {
    // No values are added, so the output holds only the class name.
    return MoreObjects.toStringHelper(this).toString();
  }

}
