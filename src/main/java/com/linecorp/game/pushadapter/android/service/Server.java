/*
 * Sends push-server registration requests through an injected ServerCommunicator. The constructor
 * applies the default timeout and leaves the URL empty. setServerInfo must supply a non-empty URL
 * before registerPushServer, otherwise every call fails at once through the listener.
 */
package com.linecorp.game.pushadapter.android.service;

import com.linecorp.game.commons.android.LGEnsure;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.pushadapter.android.constant.PushAdapterConstants;

import javax.inject.Inject;

public class Server {
    public static final String TAG = Server.class.getName();

    public ServerCommunicator network;
    public String serverUrl;

    @Inject
    public Server(final ServerCommunicator network) {
        // The empty string is the "not configured" marker tested in registerPushServer.
        this.serverUrl = "";
        network.setConnectionTimeout(PushAdapterConstants.DEFAULT_SERVER_TIMEOUT);
        this.network = network;
    }

    public void setServerInfo(String url, int timeout) {
        this.serverUrl = url;
        // The new timeout replaces the default on the shared communicator, so it affects every
        // request sent through it.
        this.network.setConnectionTimeout(timeout);
    }

    /**
     * 푸시 서버 등록 API 요청<br>
     * 서버 URL이 설정되지 않았으면 리스너에 파라메터 오류를 전달한다.
     */
    public Optional<Response> registerPushServer(boolean isHttps, String txid, HttpReqParams httpReqParams, final ResultListener listener) {
        LGEnsure.logParams(TAG, "registerPushServer", "isHttps", isHttps, "txid", txid, "httpReqParams", httpReqParams);

        // The failure is reported synchronously to the listener and no request is sent, so callers
        // must handle both this immediate callback and the absent return.
        if (serverUrl.length() == 0) {
            listener.recv(Response.create(txid, null, PushAdapterConstants.ERROR_INVALID_PARAMETER, null));
            return Optional.absent();
        }

        String requestUrl = serverUrl + "/" + PushAdapterConstants.apiPath.get("push");

        return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, requestUrl, txid, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

}
