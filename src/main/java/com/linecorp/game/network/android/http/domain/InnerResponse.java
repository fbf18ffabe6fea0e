package com.linecorp.game.network.android.http.domain;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.annotation.RuntimeMarker;

import java.lang.reflect.Type;

public abstract class InnerResponse {

    /**
     * Concrete class for callers that need a Class rather than a Type.
     */
    public static final Class<AutoValue_InnerResponse> klass = AutoValue_InnerResponse.class;

    public static final Type type = new TypeToken<AutoValue_InnerResponse>() {
    }.getType();

    /**
     * Throws NullPointerException when txid or code is null; the other two may be null.
     */
    public static InnerResponse create(String txid, @RuntimeMarker JsonObject httpResData, Long code, @RuntimeMarker Exception e) {
        return new AutoValue_InnerResponse(txid, httpResData, code, e);
    }

    public abstract String txid();

    @RuntimeMarker
    public abstract JsonObject httpResData();

    public abstract Long code();

    @RuntimeMarker
    public abstract Exception e();
}
