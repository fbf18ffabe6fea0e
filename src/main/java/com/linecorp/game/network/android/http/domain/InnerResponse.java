/*
 * Abstract response record with JSON data. create delegates to AutoValue_InnerResponse, which
 * throws NullPointerException for a null txid or code.
 */
package com.linecorp.game.network.android.http.domain;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import javax.annotation.Nullable;

import java.lang.reflect.Type;

public abstract class InnerResponse {

    /**
     * The implementation class and its Type both name AutoValue_InnerResponse, because the
     * abstract class cannot be instantiated reflectively.
     */
    public static final Class<AutoValue_InnerResponse> klass = AutoValue_InnerResponse.class;

    public static final Type type = new TypeToken<AutoValue_InnerResponse>() {
    }.getType();

    public static InnerResponse create(String txid, @Nullable JsonObject httpResData, Long code, @Nullable Exception e) {
        return new AutoValue_InnerResponse(txid, httpResData, code, e);
    }

    public abstract String txid();

    @Nullable
    public abstract JsonObject httpResData();

    public abstract Long code();

    @Nullable
    public abstract Exception e();
}
