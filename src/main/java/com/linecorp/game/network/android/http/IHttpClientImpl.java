/*
 * Declares the contract for sending an HTTP request asynchronously, returning a Future that yields
 * a Response, together with constants for the method name and scheme mode.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import javax.annotation.Nullable;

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

    @Nullable
    Future<Response> send(String reqMethod,
                          boolean isHttps,
                          String reqUrl,
                          String txid,
                          Map<String, String> param,
                          Map<String, String> header,
                          @Nullable String requestBody,
                          long connectionTimerMillis,
                          long readTimerMillis);
}
