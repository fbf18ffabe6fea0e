/*
 * Sends verify and merge requests through an injected ServerCommunicator and reads cached merge
 * responses. Each request URL is serverUrl followed by a path taken from
 * AuthAdapterConstants.apiPath, so the server URL should be set through setServerUrl or
 * setServerInfo before any request. Both request methods require headers and entity. If either is
 * null, the listener is told ERROR_INVALID_PARAMETER and an absent Optional is returned without
 * contacting the network.
 */
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.commons.android.LGEnsure;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Inject;

import com.linecorp.game.commons.android.Log;

@SuppressWarnings("unused")
public class Server
{
    /** クラスを示すタグ */
    public static final String			TAG		= LGEnsure.notNull(Server.class.getName(), "");

    /**
     * Set once by the constructor; setServerInfo later changes its timeouts through this same
     * reference.
     */
    public ServerCommunicator			network;

    /** サーバーURL */
    public String						serverUrl = "";

    /**
     * Reports ERROR_INVALID_PARAMETER to the listener straight away, then returns an absent
     * Optional to show that no request was sent.
     */
    private Optional<Response> invalidParameterResponse(String transactionId,
            ResultListener listener)
    {
        listener.recv(Response.create(transactionId, null,
                AuthAdapterConstants.ERROR_INVALID_PARAMETER, null));
        return Optional.absent();
    }

    @Inject
    public Server(ServerCommunicator network)
    {
        // A default 10-second connection timeout (10 * 1000 ms) is applied before the communicator
        // is stored; setServerInfo can replace it.
        final long CONNECTION_TIMEOUT_MS = 10*1000;
        network.setConnectionTimeout(CONNECTION_TIMEOUT_MS);

        this.network = network;
    }

    /**
     * 認証
    **/
    public Optional<Response> doLoginVerify(boolean isHttps, String transactionId,
            HttpReqParams httpReqParams, ResultListener listener)
    {
        LGEnsure.logParams(TAG, "doLoginVerify",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        // Only headers and entity are checked here; params is passed on to the communicator as it
        // is.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null)
        {
            return invalidParameterResponse(transactionId, listener);
        }

        // The verify path is appended to whatever serverUrl holds at call time, so a later
        // setServerUrl changes the target of following calls only.
        String url = serverUrl
                + AuthAdapterConstants.apiPath.get("verify");
        Log.d(TAG, "doVerify. url:" + url);

        // The request runs asynchronously: the listener is handed to the communicator, and the
        // communicator's return value is turned into an Optional by LGEnsure.optional.
        return LGEnsure.optional(network.sendRequestAsyncPost(
                    isHttps, url, transactionId, httpReqParams.getParams(),
                    httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    /**
     * マージ
    **/
    public Optional<Response> doMerge(boolean isHttps, String transactionId,
                                      HttpReqParams httpReqParams, ResultListener listener)
    {
        LGEnsure.logParams(TAG, "doMerge",
                "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(),
                "serverUrl", serverUrl,
                "listener", listener);

        // Same rule and flow as doLoginVerify; only the API path key differs.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null)
        {
            return invalidParameterResponse(transactionId, listener);
        }

        String url = serverUrl
                      + AuthAdapterConstants.apiPath.get("merge");
        Log.d(TAG, "doMerge url:" + url);

        return LGEnsure.optional(network.sendRequestAsyncPost(
                        isHttps, url, transactionId, httpReqParams.getParams(),
                        httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    /**
     * キャッシュデータの取得
     */
    public Response getResponseFromCache(HttpReqParams httpReqParams)
    {
        // Looks up the cache under the merge URL plus the request's params and entity, so only
        // merge responses can be found here. Unlike the request methods, it does not check for
        // null headers or entity.
        String url = serverUrl
                     + AuthAdapterConstants.apiPath.get("merge");
        return network.getCachedDataWithKeyParams(url,
                                           httpReqParams.getParams(), httpReqParams.getEntity());
    }

    /**
     * サーバーURLを取得します。
     *
     * @return サーバーURL
     */
    public String getUrl()
    {
        return serverUrl;
    }

    /**
     * サーバー情報の設定をします。
     * @param url 接続先サーバーのURL
     * @param connectTimeout コネクションタイムアウト(ミリ秒)
     * @param waitTimeout ポーリングする最大時間(ミリ秒)
     */
    public void setServerInfo(String url, int connectTimeout, int waitTimeout)
    {
        // Replaces the constructor's 10-second connection timeout as well as the URL; both
        // timeouts are in milliseconds.
        this.serverUrl = url;
        network.setConnectionTimeout(connectTimeout);
        network.setAsyncWaitTimeout(waitTimeout);
    }

    /**
     * 呼び出し元からServerURLを外から与える
     * @param url サーバーURL
     */
    public void setServerUrl(String url)
    {
        this.serverUrl = url;
    }
}
