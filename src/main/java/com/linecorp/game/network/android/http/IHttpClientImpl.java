package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import app.annotation.RuntimeMarker;

import java.util.Map;
import java.util.concurrent.Future;

public interface IHttpClientImpl {

    String TYPE_POST = "POST";

    String TYPE_GET = "GET";

    /**
     * Values for the isHttps argument of send.
     */
    boolean MODE_HTTP = false;

    boolean MODE_HTTPS = true;

    /**
     * Sends asynchronously; the Future yields the Response for this request.
     */
    @RuntimeMarker
    Future<Response> send(String reqMethod,
                          boolean isHttps,
                          String reqUrl,
                          String txid,
                          Map<String, String> param,
                          Map<String, String> header,
                          @RuntimeMarker String requestBody,
                          long connectionTimerMillis,
                          long readTimerMillis);
}
