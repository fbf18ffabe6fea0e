/*
 * Abstract header-and-body type whose create factory builds AutoValue_InnerHttpResData, with nulls
 * allowed for both fields.
 */
package com.linecorp.game.network.android.http.domain;

import com.google.gson.reflect.TypeToken;

import javax.annotation.Nullable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public abstract class InnerHttpResData {
    /**
     * Reflective Type of the concrete class, for APIs such as Gson that need a Type to build an
     * instance.
     */
    public static final Type type = new TypeToken<AutoValue_InnerHttpResData>(){}.getType();

    public static InnerHttpResData create(@Nullable Map<String, List<String>> headers, @Nullable String body) {
        return new AutoValue_InnerHttpResData(headers, body);
    }

    @Nullable
    public abstract Map<String, List<String>> headers();

    @Nullable
    public abstract String body();
}
