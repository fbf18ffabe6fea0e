/*
 * Sends present-related HTTP requests through an injected ServerCommunicator: each request method
 * logs its inputs, joins serverUrl, a "/" and a path from PresentConstants.apiPath, and hands that
 * URL with the HttpReqParams and listener to an asynchronous GET or POST. serverUrl starts empty,
 * so setServerInfo must run before any request; until then each request method reports
 * ERROR_INVALID_PARAMETER to the listener instead. getResponseFromCache rebuilds the same GET URLs
 * as cache keys.
 */
package com.linecorp.game.present.android.service;

import android.text.TextUtils;

import com.linecorp.game.commons.android.LGEnsure;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.present.android.constant.PresentConstants;

import javax.inject.Inject;

import com.linecorp.game.commons.android.Log;

public class Server {

    /**
     * Selects which GET endpoint getResponseFromCache builds a key for; each constant matches the
     * request method of the same name.
     */
    public enum PresentCachedApiType {
        getPendingCount,
        getPendingList,
        getPresentMetaData;
    }

    public static final String TAG = Server.class.getName();

    public final ServerCommunicator network;

    /**
     * Base that every path is appended to after a "/"; while it is empty every request method
     * fails fast, and it must not be null because each one calls length() on it.
     */
    public String serverUrl = "";

    @Inject
    public Server(ServerCommunicator network) {
        // Starts the communicator at PresentConstants.DEFAULT_SERVER_TIMEOUT; setServerInfo later
        // overwrites this with the caller's value.
        network.setConnectionTimeout(PresentConstants.DEFAULT_SERVER_TIMEOUT);
        this.network = network;
    }

    public Optional<Response> acceptPresent(boolean isHttps, String txid, HttpReqParams httpReqParams,
            ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        // With no base URL the listener gets the error response at once and nothing is sent.
        if (serverUrl.length() == 0) {
            return invalidParameterResponse(txid, listener);
        }

        String url = serverUrl + "/"
                + PresentConstants.apiPath.get("acceptPresent");
        // POST, so the entity is sent along with params and headers; LGEnsure wraps the
        // communicator's return in an Optional.
        return LGEnsure.optional(
                network.sendRequestAsyncPost(isHttps, url, txid,
                        httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    public Optional<Response> getPendingCount(boolean isHttps, String txid, HttpReqParams httpReqParams,
            ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        if (serverUrl.length() == 0) {
            return invalidParameterResponse(txid, listener);
        }

        String url = serverUrl + "/"
                + PresentConstants.apiPath.get("getPendingCount");
        // GET carries only params and headers; the entity is logged above but not sent.
        return LGEnsure.optional(
                network.sendRequestAsyncGet(isHttps, url, txid,
                        httpReqParams.getParams(), httpReqParams.getHeaders(), listener));
    }

    public Optional<Response> getPendingList(boolean isHttps, String txid, HttpReqParams httpReqParams,
            ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        if (serverUrl.length() == 0) {
            return invalidParameterResponse(txid, listener);
        }

        String url = serverUrl + "/"
                + PresentConstants.apiPath.get("getPendingList");
        return LGEnsure.optional(
                network.sendRequestAsyncGet(isHttps, url, txid,
                        httpReqParams.getParams(), httpReqParams.getHeaders(), listener));
    }

    public Optional<Response> getPresentMetaData(boolean isHttps, String txid, String contentId,
            HttpReqParams httpReqParams, ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        if (serverUrl.length() == 0) {
            return invalidParameterResponse(txid, listener);
        }

        // TextUtils.isEmpty treats null and "" alike, so both ask for "@all"; for contentId "c1"
        // the URL is serverUrl + "/" + the metadata path + "c1", with no separator added before
        // the id.
        String contentIndex = TextUtils.isEmpty(contentId) ? "@all" : contentId;
        String url = serverUrl + "/"
                + PresentConstants.apiPath.get("getPresentMetaData")
                + contentIndex;

        Log.d(TAG, "Check url:" + url);
        return LGEnsure.optional(
                network.sendRequestAsyncGet(isHttps, url, txid,
                        httpReqParams.getParams(), httpReqParams.getHeaders(), listener));
    }

    /**
     * Looks up a cached response under the URL the matching GET method would request, plus the
     * params and entity; if a request URL changes, this key must change too or lookups stop
     * matching.
     */
    public Response getResponseFromCache(PresentCachedApiType cachedApiType, String contentId, HttpReqParams httpReqParams) {
        // Every enum constant is handled below, so a non-null type never looks up this empty key.
        String key = "";
        switch (cachedApiType) {
            case getPendingCount:
                key = serverUrl + "/"
                        + PresentConstants.apiPath.get("getPendingCount");
                break;
            case getPendingList:
                key = serverUrl + "/"
                        + PresentConstants.apiPath.get("getPendingList");
                break;
            case getPresentMetaData:
                String contentIndex = TextUtils.isEmpty(contentId) ? "@all" : contentId;
                key = serverUrl + "/"
                        + PresentConstants.apiPath.get("getPresentMetaData")
                        + contentIndex;
                break;
        }
        return network.getCachedDataWithKeyParams(key, httpReqParams.getParams(), httpReqParams.getEntity());
    }

    public Optional<Response> sendPresent(boolean isHttps, String txid, HttpReqParams httpReqParams,
            ResultListener listener) {
        LGEnsure.logParams(TAG, "sendPresent",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        if (serverUrl.length() == 0) {
            return invalidParameterResponse(txid, listener);
        }

        String url = serverUrl + "/"
                + PresentConstants.apiPath.get("sendPresent");
        return LGEnsure.optional(
                network.sendRequestAsyncPost(isHttps, url, txid,
                        httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    /**
     * Sets the base URL the request methods check and build on, and pushes both timeouts into the
     * shared communicator, replacing the constructor's default.
     */
    public void setServerInfo(String serverUrl, int connectionTimeout, int asyncWaitTimeout) {
        this.serverUrl = serverUrl;
        this.network.setConnectionTimeout(connectionTimeout);
        this.network.setAsyncWaitTimeout(asyncWaitTimeout);
    }

    /**
     * Calls the listener directly with a Response holding txid and ERROR_INVALID_PARAMETER, then
     * returns absent, so callers see the failure both ways.
     */
    private Optional<Response> invalidParameterResponse(String txid, ResultListener listener) {
        listener.recv(Response.create(
                txid, null,
                PresentConstants.ERROR_INVALID_PARAMETER,
                null));

        return Optional.absent();
    }
}
