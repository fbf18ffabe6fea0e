/*
 * Abstract, generic parse result. create passes all five values to AutoValue_ParsedResponse, which
 * rejects any null, so a missing payload or error must be given as Optional.absent().
 */
package com.linecorp.game.network.android.http.domain;

import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;

public abstract class ParsedResponse<T> {

    public static final Optional<Exception> NO_EXCEPTION = Optional.absent();

    /**
     * clazz is not read; it only fixes T so callers get a typed absent Optional. For example,
     * noData(String.class) gives an Optional<String>.
     */
    public static <T> Optional<T> noData(Class<T> clazz) {
        return Optional.absent();
    }

    public static <T> ParsedResponse<T> create(Long httpCode, Optional<T> data, Long statusCode, String statusMessage,
                                               Optional<Exception> e) {
        return new AutoValue_ParsedResponse<T>(httpCode, data, statusCode, statusMessage, e);
    }

    /**
     * Each call makes a new anonymous Gson TypeToken for the implementation class.
     */
    public static <T> TypeToken<AutoValue_ParsedResponse<T>> typeToken() {
        return new TypeToken<AutoValue_ParsedResponse<T>>() {
        };
    }

    public abstract Long httpCode();

    public abstract Optional<T> data();

    public abstract Long statusCode();

    public abstract String statusMessage();

    public abstract Optional<Exception> e();
}
