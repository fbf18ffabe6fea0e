package com.linecorp.game.network.android.http.domain;

import app.annotation.RuntimeMarker;

public abstract class Response {
    public static final Class<AutoValue_Response> klass = AutoValue_Response.class;

    /**
     * The innerHttpResData argument becomes httpResData; txid and code must be non-null, else
     * NullPointerException.
     */
    public static Response create(String txid, @RuntimeMarker HttpResData innerHttpResData, Long code, @RuntimeMarker Exception e) {
        return new AutoValue_Response(txid, innerHttpResData, code, e);
    }

    public abstract String txid();

    @RuntimeMarker
    public abstract HttpResData httpResData();

    public abstract Long code();

    @RuntimeMarker
    public abstract Exception e();
}
