/*
 * Builds ranking API URLs from serverUrl plus paths looked up in RankingConstants.apiPath, and
 * sends them as asynchronous POSTs through the injected ServerCommunicator. It can also look up
 * cached responses under keys built the same way. Each send method checks for headers and an
 * entity first. If either is missing, it reports ERROR_INVALID_PARAMETER to the listener and
 * returns absent without touching the network. setServerInfo supplies the host that prefixes every
 * URL and cache key, and it also replaces the default timeouts.
 */
package com.linecorp.game.ranking.android.service;

import com.linecorp.game.commons.android.LGEnsure;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;

import javax.inject.Inject;

/**
 * ランキングに関してサーバへのリクエストを実行する機能クラスです。
 *
 */
public class Server {
	/**
	 * Tag passed to LGEnsure.logParams by each send method.
	 */
	public static final String TAG = "com.linecorp.game.ranking.android.service.Server";
	/** サーバーURL */
	public String	serverUrl = "";
	/** サーバー通信を担うライブラリ */
	public ServerCommunicator				network;

	/**
	 * 生成コンストラクターです。
	 *
	 * @param network ネットワーククラス
	 */
	@Inject
	public Server(ServerCommunicator network) {
		// A default connection timeout is set at construction; setServerInfo later overwrites it
		// with the caller's value.
		network.setConnectionTimeout(RankingConstants.DEFAULT_SERVER_TIMEOUT);
		this.network = network;
	}
	/**
	 * キャッシュデーターを返します。
	 *
	 * @param method キャッシュ対象のAPI種別
	 * @param httpReqParams リクエスト情報
	 * @return 取得したキャッシュをレスポンスに変換します。
	 */
	public Response getResponseFromCache(RankingCachedApiType method, HttpReqParams httpReqParams) {
		// Each key is built exactly like the URL of the matching send method;
		// getPrevSortedScoresData matches sendGetSortedScoresData with isPrev true.
		String key = "";
		switch( method ) {
		case getScore:
			key = serverUrl + "/" + RankingConstants.apiPath.get("getScore");
			break;
		case getSortedScoresData:
			key = serverUrl + "/" + RankingConstants.apiPath.get("getSortedScoresData");
			break;
		case getPrevSortedScoresData:
			key = serverUrl + "/" + RankingConstants.apiPath.get("getPrevSortedScoresData");
			break;
		case getRankingMetaInfo:
			key = serverUrl + "/" + RankingConstants.apiPath.get("getRankingMetaInfo");
			break;
		default:
			break;
		}
		// The lookup receives the request params and entity along with the URL key.
		return network.getCachedDataWithKeyParams(key, httpReqParams.getParams(), httpReqParams.getEntity());
	}
	/**
	 * スコア獲得の通信を実行します。
	 *
	 * @param isServerRetry 倍速再試行か否か。
	 * @param requestId リクエストID
	 * @param httpReqParams リクエスト情報
	 * @param resultListener 通信結果ハンドラ
	 *
	 * @return レスポンスデータ
	 */
	public Optional<Response> sendGetScore(boolean isServerRetry, String requestId, final HttpReqParams httpReqParams, ResultListener resultListener) {
		// Logging comes before validation, so rejected requests are still logged.
		LGEnsure.logParams(TAG, "sendGetScore", "httpReqParams", httpReqParams);
		// Either check failing ends the call here, so nothing is sent.
		if( httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null )
			return invalidParameterResponse(requestId, resultListener);
		// URL 作成
		String apiUrl = serverUrl + "/" + RankingConstants.apiPath.get("getScore");
		// リクエスト実行
		Response response = network.sendRequestAsyncPost(isServerRetry, apiUrl, requestId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), resultListener);
		// An absent result can also come from invalidParameterResponse, so absent alone doesn't
		// show whether a request was sent.
		return LGEnsure.optional(response);
	}
	/**
	 * スコアリスト取得の通信を実行します。
	 *
	 * @param isServerRetry 倍速再試行か否か。
	 * @param isPrev 前回のスコアリストを取得するか否か
	 * @param offset オフセット
	 * @param requestId リクエストID
	 * @param httpReqParams リクエスト情報
	 * @param resultListener 通信結果ハンドラ
	 *
	 * @return レスポンスデータ
	 */
	public Optional<Response> sendGetSortedScoresData(boolean isServerRetry, boolean isPrev, int offset, String requestId, final HttpReqParams httpReqParams, ResultListener resultListener) {
		LGEnsure.logParams(TAG, "sendGetSortedScoresData", "httpReqParams", httpReqParams);
		if( httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null )
			return invalidParameterResponse(requestId, resultListener);
		// URL 作成
		String apiUrl = serverUrl + "/" + (isPrev? RankingConstants.apiPath.get("getPrevSortedScoresData") : RankingConstants.apiPath.get("getSortedScoresData"));
		// リクエスト実行
		Response response = network.sendRequestAsyncPost(isServerRetry, apiUrl, requestId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), resultListener);
		return LGEnsure.optional(response);
	}
	/**
	 * ランキングのMetaデーター取得の通信を実行します。
	 *
	 * @param isServerRetry 倍速再試行か否か。
	 * @param requestId リクエストID
	 * @param httpReqParams リクエスト情報
	 * @param resultListener 通信結果ハンドラ
	 *
	 * @return レスポンスデータ
	 */
	public Optional<Response> sendRankingMetaInfo(boolean isServerRetry, String requestId, final HttpReqParams httpReqParams, ResultListener resultListener) {
		LGEnsure.logParams(TAG, "sendRankingMetaInfo", "httpReqParams", httpReqParams);
		// Same rule as the other sends: both headers and entity are required.
		if( httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null )
			return invalidParameterResponse(requestId, resultListener);
		// URL 作成
		String apiUrl = serverUrl + "/" + RankingConstants.apiPath.get("getRankingMetaInfo");
		// リクエスト実行
		Response response = network.sendRequestAsyncPost(isServerRetry, apiUrl, requestId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), resultListener);
		return LGEnsure.optional(response);
	}
	/**
	 * 無効なパラメーター通信結果を返します。
	 *
	 * @param requestId リクエストID
	 * @param resultListener 通信結果ハンドラ
	 *
	 * @return レスポンスデータ
	 */
	private Optional<Response> invalidParameterResponse(String requestId, ResultListener resultListener) {
		// A null listener is allowed; the caller then learns of the rejection only from the absent
		// return.
		if( resultListener != null )
			resultListener.recv(Response.create(requestId, null, RankingConstants.ERROR_INVALID_PARAMETER, null));
		// Absent tells the caller that no network request was made.
		return Optional.absent();
	}
	/**
	 * スコア登録の通信を実行します。
	 *
	 * @param isServerRetry 倍速再試行か否か。
	 * @param requestId リクエストID
	 * @param httpReqParams リクエスト情報
	 * @param resultListener 通信結果ハンドラ
	 *
	 * @return レスポンスデータ
	 */
	public Optional<Response> sendSetScore(boolean isServerRetry, String requestId, final HttpReqParams httpReqParams, ResultListener resultListener) {
		// RankingCachedApiType has no constant for setScore, so getResponseFromCache cannot build
		// a key for these responses.
		LGEnsure.logParams(TAG, "sendSetScore", "httpReqParams", httpReqParams);
		if( httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null )
			return invalidParameterResponse(requestId, resultListener);
		// URL 作成
		String apiUrl = serverUrl + "/" + RankingConstants.apiPath.get("setScore");
		// リクエスト実行
		Response response = network.sendRequestAsyncPost(isServerRetry, apiUrl, requestId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), resultListener);
		return LGEnsure.optional(response);
	}
	/**
	 * サーバー情報を設定します。
	 *
	 * @param host サーバーホスト
	 * @param connTimeout コネクションタイムアウト値
	 * @param readTimeout リードタイムアウト値
	 */
	public void setServerInfo(String host, int connTimeout, int readTimeout) {
		// The host is stored as given and every URL becomes host + "/" + path, so a host ending in
		// "/" yields a double slash.
		this.serverUrl = host;
		network.setConnectionTimeout(connTimeout);
		// readTimeout becomes the communicator's async wait timeout, not a socket read timeout set
		// here.
		network.setAsyncWaitTimeout(readTimeout);
	}


	/**
	 * Each constant has its own case in getResponseFromCache; a new constant needs a case there,
	 * or its key stays the initial empty value.
	 */
	public enum RankingCachedApiType {
		getScore,
		getSortedScoresData,
		getPrevSortedScoresData,
		getRankingMetaInfo,
	}
}
