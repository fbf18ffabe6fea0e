package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.network.android.http.domain.Response;

/**
 * Receives the Response of a request; returning true lets the response be cached under the
 * request's key.
 */
public interface ResultListener extends CacheDecisionCallback<Response> {
}
