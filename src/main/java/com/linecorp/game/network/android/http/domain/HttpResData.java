package com.linecorp.game.network.android.http.domain;

import app.annotation.RuntimeMarker;

import java.util.List;
import java.util.Map;

public abstract class HttpResData {
    /**
     * Values are stored as given; null headers or body are accepted.
     */
    public static HttpResData create(@RuntimeMarker Map<String, List<String>> headers, @RuntimeMarker String body) {
        return new AutoValue_HttpResData(headers, body);
    }

    @RuntimeMarker
    public abstract Map<String, List<String>> headers();

    @RuntimeMarker
    public abstract String body();
}
