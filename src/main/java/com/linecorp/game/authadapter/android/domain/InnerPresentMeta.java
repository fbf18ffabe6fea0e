package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * Mutable holder of six nullable properties, where T types both the source data and the text. No
 * constructor sets defaults, so every field stays null until a setter or a deserializer fills it.
 */
public class InnerPresentMeta<T> {

  @Nullable
  public String contentId;
  @Nullable
  public Double duplicateMinimumIntervalMinutes;
  /**
   * sourceData and text share type parameter T, so one instance holds both as the same type.
   */
  @Nullable
  public T sourceData;
  @Nullable
  public String sourceType;
  @Nullable
  public T text;
  @Nullable
  public String valid;

  @Nullable
  public String getContentId() {
    return contentId;
  }

  @Nullable
  public Double getDuplicateMinimumIntervalMinutes() {
    return duplicateMinimumIntervalMinutes;
  }

  @Nullable
  public T getSourceData() {
    return sourceData;
  }

  @Nullable
  public String getSourceType() {
    return sourceType;
  }

  @Nullable
  public T getText() {
    return text;
  }

  @Nullable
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
    // Adds no fields to the helper, so the text shows only the simple class name.
    return MoreObjects.toStringHelper(this).toString();
  }

}
