/*
 * Abstract response record. create builds AutoValue_Response, storing a possibly null HttpResData
 * and exception along with the given txid and code.
 */
package com.linecorp.game.network.android.http.domain;

import javax.annotation.Nullable;

public abstract class Response {
    /**
     * Implementation class for reflective use, since Response itself is abstract.
     */
    public static final Class<AutoValue_Response> klass = AutoValue_Response.class;

    /**
     * txid and code must be non-null, else NullPointerException.
     */
    public static Response create(String txid, @Nullable HttpResData httpResData, Long code, @Nullable Exception e) {
        return new AutoValue_Response(txid, httpResData, code, e);
    }

    public abstract String txid();

    @Nullable
    public abstract HttpResData httpResData();

    public abstract Long code();

    @Nullable
    public abstract Exception e();
}
