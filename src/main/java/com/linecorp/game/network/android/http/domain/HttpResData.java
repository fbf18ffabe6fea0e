/*
 * Abstract response-data type whose create factory returns the field-backed AutoValue_HttpResData,
 * accepting null headers and a null body unchanged. Callers build instances through create rather
 * than the implementation constructor.
 */
package com.linecorp.game.network.android.http.domain;

import javax.annotation.Nullable;

import java.util.List;
import java.util.Map;

public abstract class HttpResData {
    public static HttpResData create(@Nullable Map<String, List<String>> headers, @Nullable String body) {
        return new AutoValue_HttpResData(headers, body);
    }

    @Nullable
    public abstract Map<String, List<String>> headers();

    @Nullable
    public abstract String body();
}
