/*
 * Holds metadata for one present: a content id, a duplicate minimum interval in minutes, a source
 * type, a valid string, and two values, sourceData and text, whose type T the caller chooses.
 * Every field is public and nullable, with a matching getter and setter.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

public class PresentMeta<T> {

    @Nullable
    public String contentId;

    @Nullable
    public Long duplicateMinimumIntervalMinutes;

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
    public Long getDuplicateMinimumIntervalMinutes() {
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

    /**
     * Takes a primitive long that is boxed on assignment, so once this setter has run the getter
     * cannot return null; null only reflects a field never set.
     */
    public void setDuplicateMinimumIntervalMinutes(long duplicateMinimumIntervalMinutes) {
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
        return MoreObjects.toStringHelper(this).toString();
    }

}
