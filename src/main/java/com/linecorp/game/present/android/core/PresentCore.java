/*
 * Calls the present endpoints through an injected Server. Each public request method checks its
 * arguments, builds JSON headers, adds a Gson request body for writes, calls the Server and parses
 * the Response into a ParsedResponse wrapped in an Optional. Bad input stops early with a locally
 * built error, which goes to on_resp and is also returned. The three read methods switch to a
 * cached response when the live status is neither HTTP_OK nor EMPTY_CACHE_RESPONSE. setServer must
 * run before any request that passes validation, because each such path dereferences server;
 * PresentModule arranges this.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.present.android.domain.ReqAcceptPresent;
import com.linecorp.game.present.android.domain.ReqSendPresent;
import com.linecorp.game.present.android.domain.ResAcceptPresent;
import com.linecorp.game.present.android.domain.ResPendingCount;
import com.linecorp.game.present.android.domain.ResPendingList;
import com.linecorp.game.present.android.domain.ResPresentMetaData;
import com.linecorp.game.present.android.domain.ResSendPresent;
import com.linecorp.game.present.android.service.Server;

import javax.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.google.common.base.Optional.of;
import static com.linecorp.game.network.android.constant.Constants.EMPTY_CACHE_RESPONSE;
import static com.linecorp.game.network.android.http.domain.ParsedResponse.noData;
import static com.linecorp.game.network.android.service.ServerCommunicator.makeListener;
import static com.linecorp.game.present.android.constant.PresentConstants.ERROR_INVALID_PARAMETER;
import static com.linecorp.game.present.android.constant.PresentConstants.ERROR_RECEIVED_EMPTY_DATA;
import static com.linecorp.game.present.android.constant.PresentConstants.HTTP_CODE_EMPTY_DEFAULT;
import static com.linecorp.game.present.android.constant.PresentConstants.HTTP_CONTENT_TYPE_KEY;
import static com.linecorp.game.present.android.constant.PresentConstants.HTTP_CONTENT_TYPE_VALUE;
import static com.linecorp.game.present.android.constant.PresentConstants.HTTP_OK;
import static com.linecorp.game.present.android.constant.PresentConstants.getVersion;

final public class PresentCore {
    /**
     * Prefix for log tags and listener names, giving names such as "PresentCore>sendPresent".
     */
    public static final String TAG= PresentCore.class.getSimpleName();
    public final String serverUrl;
    public final int connectionTimeout;
    public final int asyncWaitTimeout;
    /**
     * Sent twice per request: in base_headers as X-LGServer-AppId and again by makeHeaders as
     * X-Linegame-AppId.
     */
    public final String appId;

    /**
     * Replaced in the constructor by four fixed headers. makeHeaders copies it for each request,
     * so the shared map is never written to.
     */
    public Map<String, String> base_headers = ImmutableMap.of();

    /**
     * Null until setServer runs. Request methods read it without a null check, so a call that
     * passes validation before then throws NullPointerException.
     */
    @Nullable public volatile Server server;

    /**
     * HTML escaping is off, so characters such as <, > and & in request fields are written
     * literally instead of as Unicode escapes.
     */
    public static Gson gson= new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Anonymous subclasses keep the full generic type at runtime so Gson can deserialize into it.
     * Each token is shared by both listeners of its request.
     */
    public static TypeToken<ResSendPresent> SEND_PRESENT_TYPE_TOKEN = new TypeToken<ResSendPresent>(){};
    public static TypeToken<ResPendingCount> GET_PENDING_COUNT_TYPE_TOKEN = new TypeToken<ResPendingCount>(){};
    /**
     * Empty-data placeholder for metadata responses. A class literal cannot carry
     * List<PresentMeta<JsonElement>>, so this Optional is used where the other methods pass
     * noData(Class).
     */
    public static Optional<List<PresentMeta<JsonElement>>> METADATA_ABSENT = Optional.absent();
    public static TypeToken<ResPresentMetaData<JsonElement>> GET_PRESENT_METADATA_TYPETOKEN = new TypeToken<ResPresentMetaData<JsonElement>>(){};
    public static TypeToken<ResPendingList> GET_PENDING_LIST_TYPE_TOKEN = new TypeToken<ResPendingList>(){};
    public static TypeToken<ResAcceptPresent> ACCEPT_PRESENT_TYPE_TOKEN = new TypeToken<ResAcceptPresent>(){};

    /**
     * Accepts the pending present receivedPresentId by posting a ReqAcceptPresent body. Returns
     * absent when the Server call gives back no Response. Otherwise it parses that Response a
     * second time with a listener that stores the result, and returns that result.
     */
    public Optional<ParsedResponse<String>> acceptPresent(
    		final String txid, final String commonDeviceUUID, final String gameToken,
    		final String receivedPresentId, final Predicate<ParsedResponse<String>> on_resp) {

    LGEnsure.logParams(TAG, "getPendingList",
    		    "txid", txid,
                "gameToken", "****",
                "commonDeviceUUID", commonDeviceUUID,
                "receivedPresentId", receivedPresentId,
			    "on_resp", on_resp);
    // An empty gameToken or receivedPresentId produces a local error: code
    // HTTP_CODE_EMPTY_DEFAULT, no data and ERROR_INVALID_PARAMETER. on_resp receives it
    // synchronously, the method also returns it, and no request is sent. txid and commonDeviceUUID
    // are not checked, and a null argument throws NullPointerException here.
    if (gameToken.length() == 0 || receivedPresentId.length() == 0) {

        final ParsedResponse<String> errorResp = ParsedResponse.create(
                HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class),
                ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
        on_resp.apply(errorResp);
        return of(errorResp);
    }

    // Headers are built fresh for each call from base_headers plus the request id, token, app id
    // and device id.
    final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken, commonDeviceUUID);
    final ReqAcceptPresent mainRequest = new ReqAcceptPresent();
    mainRequest.setId(receivedPresentId);
    final String requestJson = LGEnsure.notNull(gson.toJson(mainRequest), "");

    httpReqParams.setEntity(requestJson);
    Log.d(TAG, "Entity:" + httpReqParams.getEntity());

    // The caller's on_resp reaches only the listener passed to the Server here. The value this
    // method returns comes from the separate parse below.
    final Optional<Response> optResponse = server.acceptPresent(false, txid, httpReqParams,
            makeListener(TAG + ">acceptPresent", ERROR_RECEIVED_EMPTY_DATA, txid, noData(String.class),
                    ACCEPT_PRESENT_TYPE_TOKEN, gson, false, on_resp));
    // When the Server gives back no Response to parse now, the method has nothing to return but
    // absent.
    if (!optResponse.isPresent()) {
	LGEnsure.logParams(TAG, "acceptPresent>fast", "resp", "absent");
	return Optional.absent();
    }

    final AtomicReference<ParsedResponse<String>> resultRef = new AtomicReference<ParsedResponse<String>>();
    final LGSetRefOnApply<ParsedResponse<String>> ref_on_resp = new LGSetRefOnApply<ParsedResponse<String>>(
	    resultRef);
    // Parses the same Response again with the same settings, but with a callback that stores into
    // resultRef, so the caller also gets the result as a return value.
    makeListener(TAG + ">acceptPresent", ERROR_RECEIVED_EMPTY_DATA, txid, noData(String.class),
            ACCEPT_PRESENT_TYPE_TOKEN, gson, false, ref_on_resp)
	    .recv(optResponse.get());

    // Optional.of rejects null, so this throws if the listener never stored a result.
    return of(resultRef.get());


    }

    /**
     * Same flow as acceptPresent, with a ReqSendPresent body carrying contentId and the recipient
     * to, and SEND_PRESENT_TYPE_TOKEN for parsing.
     */
    public Optional<ParsedResponse<String>> sendPresent(
		    final String txid, final String commonDeviceUUID, final String gameToken,
		    final String contentId, final String to,
		    final Predicate<ParsedResponse<String>> on_resp) {
	LGEnsure.logParams(TAG, "sendPresent",
		    "txid", txid,
		    "gameToken", "****",
		    "commonDeviceUUID", commonDeviceUUID,
		    "contentId", contentId,
		    "toUser", to,
		    "on_resp", on_resp);

	// gameToken, contentId and to must all be non-empty. For example, to = "" returns the
	// ERROR_INVALID_PARAMETER response without a Server call.
	if (gameToken.length() == 0 || contentId.length() == 0 || to.length() == 0) {

        final ParsedResponse<String> errorResp = ParsedResponse.create(
                HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class),
                ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
	    on_resp.apply(errorResp);
	    return of(errorResp);
	}
    final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken, commonDeviceUUID);
    final ReqSendPresent mainRequest = new ReqSendPresent();
    mainRequest.setContentId(contentId);
    mainRequest.setTo(to);
    final String requestJson = LGEnsure.notNull(gson.toJson(mainRequest), "");

	httpReqParams.setEntity(requestJson);
	Log.d(TAG, "Entity:" + httpReqParams.getEntity());

	final Optional<Response> optResponse = server.sendPresent(false, txid, httpReqParams,
            makeListener(TAG + ">sendPresent", ERROR_RECEIVED_EMPTY_DATA, txid, noData(String.class),
                    SEND_PRESENT_TYPE_TOKEN, gson, false, on_resp));
	if (!optResponse.isPresent()) {
	    LGEnsure.logParams(TAG, "sendPresent>fast", "resp", "absent");
	    return Optional.absent();
	}

    final AtomicReference<ParsedResponse<String>> resultRef = new AtomicReference<ParsedResponse<String>>();
    final LGSetRefOnApply<ParsedResponse<String>> ref_on_resp = new LGSetRefOnApply<ParsedResponse<String>>(
	    resultRef);
    makeListener(TAG + ">sendPresent", ERROR_RECEIVED_EMPTY_DATA, txid, noData(String.class),
            SEND_PRESENT_TYPE_TOKEN, gson, false, ref_on_resp)
	    .recv(optResponse.get());

	return of(resultRef.get());
    }

    /**
     * Only stores configuration and fixed headers. No Server is attached yet, so setServer must
     * follow before any request.
     */
    public PresentCore(
    		final String serverUrl,
    		final int connectionTimeout,
    		final int asyncWaitTimeout,
    		final String appId,
            final String countryCode,
            final String acceptLanguage) {
    	LGEnsure.logParams(TAG,
                            "new PresentCore",
                            "serverUrl", serverUrl,
                            "connectionTimeout", connectionTimeout,
                            "asyncWaitTimeout", asyncWaitTimeout,
                            "appId", appId,
                            "countryCode", countryCode,
                            "acceptLanguage", acceptLanguage,
                            "version", getVersion());

        // ImmutableMap.of rejects null values, so a null appId, countryCode or acceptLanguage
        // makes the constructor throw NullPointerException.
        this.base_headers = ImmutableMap.<String, String> of(
                "X-LGServer-AppId", appId,
                "X-LGServer-CountryCode", countryCode,
                "X-LGServer-AcceptLanguage", acceptLanguage,
                HTTP_CONTENT_TYPE_KEY, HTTP_CONTENT_TYPE_VALUE
                );

    	this.serverUrl = serverUrl;
    	this.connectionTimeout = connectionTimeout;
    	this.asyncWaitTimeout = asyncWaitTimeout;
    	this.appId = appId;
    }

    /**
     * Copies base_headers into a new HashMap and then adds the per-request headers, so these puts
     * win on equal keys and the shared map is left unchanged.
     */
    private Map<String, String> makeHeaders(final String txid, final String gameToken, final String commonDeviceUUID) {
    	final Map<String, String> headers = new HashMap<String, String>(base_headers);

    	headers.put("X-LGServer-RequestID", txid);
    	headers.put("X-LGApp-GameToken", gameToken);
        headers.put("X-Linegame-AppId", appId);
        headers.put("X-Linegame-DeviceId", commonDeviceUUID);

    	return headers;
    }

    /**
     * Sets only the headers. Callers then add a body with setEntity or query params with
     * setParams.
     */
    private HttpReqParams makeHttpReqParams(final String txid, final String gameToken, final String commonDeviceUUID) {
    	final HttpReqParams httpParams = new HttpReqParams();
    	httpParams.setHeaders(makeHeaders(txid, gameToken, commonDeviceUUID));
    	return httpParams;
    }

    /**
     * Reads the pending count. Unlike the write methods, the listener for the Server call is built
     * with the flag true, and the returned result can come from the cache instead of the live
     * Response.
     */
    public Optional<ParsedResponse<PendingCount>> getPendingCount(
    		final String txid, final String commonDeviceUUID, final String gameToken,
            final Predicate<ParsedResponse<PendingCount>> on_resp) {
    	LGEnsure.logParams(TAG, "getPendingCount",
                    "txid", txid,
                    "gameToken", "****",
                    "commonDeviceUUID", commonDeviceUUID,
                    "on_resp", on_resp);

    	if ((gameToken.length() == 0) ) {
    		final ParsedResponse<PendingCount> errorResp =  ParsedResponse.create(
                    HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(PendingCount.class),
                    ERROR_INVALID_PARAMETER,
                    "Invalid parameter.",
                    ParsedResponse.NO_EXCEPTION);
    		on_resp.apply(errorResp);
    		return of(errorResp);
    	}

    	final Optional<Response> optResponse = server.getPendingCount(false, txid,
                makeHttpReqParams(txid, gameToken, commonDeviceUUID),
                makeListener(TAG + ">getPendingCount", ERROR_RECEIVED_EMPTY_DATA, txid, noData(PendingCount.class),
                        GET_PENDING_COUNT_TYPE_TOKEN, gson, true, on_resp));
        if (!optResponse.isPresent()) {
            return Optional.absent();
        }
        // Example: a live code of 200 or EMPTY_CACHE_RESPONSE takes the else branch and parses the
        // live Response. Any other code, say 500, is replaced by this API's cached response.
        AtomicReference<ParsedResponse<PendingCount>> result_ref = new AtomicReference<ParsedResponse<PendingCount>>();
        // fall back to the cached response when the call failed with a code other than 6003
        if (optResponse.isPresent() && optResponse.get() != null &&
        		optResponse.get().code().longValue() != HTTP_OK && optResponse.get().code().longValue() != EMPTY_CACHE_RESPONSE) {

        	Log.d(TAG, "get response from cache=========" + " start");
    	// The cache lookup passes an empty key string and newly built params with the same headers
    	// as the live request. The cached Response is parsed by parsingCachedResponse, not
    	// makeListener.
    	ServerCommunicator.parsingCachedResponse(TAG + ">getPendingCount3", ERROR_RECEIVED_EMPTY_DATA, txid, noData(PendingCount.class),
                    GET_PENDING_COUNT_TYPE_TOKEN, gson, new LGSetRefOnApply<ParsedResponse<PendingCount>>(result_ref)).recv(
    				server.getResponseFromCache(Server.PresentCachedApiType.getPendingCount, "", makeHttpReqParams(txid, gameToken, commonDeviceUUID)));

    		Log.d(TAG, "get response from cache=========" + " end");
        } else {
        	makeListener(TAG + ">getPendingCount2", ERROR_RECEIVED_EMPTY_DATA, txid, noData(PendingCount.class),
                    GET_PENDING_COUNT_TYPE_TOKEN, gson, false, new LGSetRefOnApply<ParsedResponse<PendingCount>>(result_ref)).recv(optResponse.get());
        }

    	// Optional.of throws if neither branch stored a result.
    	return of(result_ref.get());
    }

    /**
     * Same validation, Server call and cache fallback as getPendingCount, plus optional paging.
     */
    public Optional<ParsedResponse<PendingList>> getPendingList(
            final String txid, final String commonDeviceUUID, final String gameToken,
            final int startIdx, final int count,
            final Predicate<ParsedResponse<PendingList>> on_resp) {
        LGEnsure.logParams(TAG, "getPendingList",
                    "txid", txid,
                    "gameToken", "****",
                    "commonDeviceUUID", commonDeviceUUID,
                    "startIdx", startIdx,
                    "count", count,
                    "on_resp", on_resp);

        if ((gameToken.length() == 0) ) {

            final ParsedResponse<PendingList> errorResp = ParsedResponse.create(
                    HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(PendingList.class),
                    ERROR_INVALID_PARAMETER,
                    "Invalid parameter.",
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(errorResp);

            return of(errorResp);
        }

        final HttpReqParams httpParams = makeHttpReqParams(txid, gameToken, commonDeviceUUID);
        // Paging is optional. startIdx = -1 or count = 0 sends no start/count params. startIdx = 0
        // with count = 20 sends start=0 and count=20 as strings.
        if( startIdx < 0 || count <= 0) {
            Log.d(TAG, "get All PendingList! startIdx:" + startIdx + ", count:" + count);
        } else {

            final Map<String,String> params = new HashMap<String, String>();
            params.put("start", Integer.toString(startIdx));
            params.put("count", Integer.toString(count));
    	    httpParams.setParams(params);
        }

        final Optional<Response> optResponse = server.getPendingList(false, txid, httpParams,
                makeListener(TAG + ">getPendingList", ERROR_RECEIVED_EMPTY_DATA, txid, noData(PendingList.class),
                        GET_PENDING_LIST_TYPE_TOKEN, gson, true, on_resp));
        if (!optResponse.isPresent()) {
            return Optional.absent();
        }
        AtomicReference<ParsedResponse<PendingList>> result_ref = new AtomicReference<ParsedResponse<PendingList>>();
        // fall back to the cached response when the call failed with a code other than 6003
        if (optResponse.isPresent() && optResponse.get() != null &&
        		optResponse.get().code().longValue() != HTTP_OK && optResponse.get().code().longValue() != EMPTY_CACHE_RESPONSE) {

    	        Log.d(TAG, "get response from cache=========" + " start");
    	// Reuses httpParams, so the cache lookup receives the same paging params as the live
    	// request.
    	ServerCommunicator.parsingCachedResponse(TAG + ">getPendingList3", ERROR_RECEIVED_EMPTY_DATA, txid, noData(PendingList.class),
                        GET_PENDING_LIST_TYPE_TOKEN, gson, new LGSetRefOnApply<ParsedResponse<PendingList>>(result_ref)).recv(
    				server.getResponseFromCache(Server.PresentCachedApiType.getPendingList, "", httpParams));

    	        Log.d(TAG, "get response from cache=========" + " end");
        } else {
    	makeListener(TAG + ">getPendingList2", ERROR_RECEIVED_EMPTY_DATA, txid, noData(PendingList.class),
                        GET_PENDING_LIST_TYPE_TOKEN, gson, false, new LGSetRefOnApply<ParsedResponse<PendingList>>(result_ref)).recv(optResponse.get());
        }

        return of(result_ref.get());
    }

    	/**
    	 * Fetches metadata for presentId. METADATA_ABSENT is the empty-data value, and
    	 * GET_PRESENT_METADATA_TYPETOKEN parses the data into a list of PresentMeta holding
    	 * JsonElement values.
    	 */
    	public Optional<ParsedResponse<List<PresentMeta<JsonElement>>>> getPresentMetadata(
    			final String txid, final String commonDeviceUUID, final String gameToken,
    			final String presentId, final Predicate<ParsedResponse<List<PresentMeta<JsonElement>>>> on_resp) {

    		LGEnsure.logParams(TAG,
    			    "getPresentMetadata",
    				"txid", txid,
                    "gameToken", "****",
                    "commonDeviceUUID", commonDeviceUUID,
                    "presentId", presentId,
    				"on_resp", on_resp);

    		// Requires non-empty txid and gameToken. presentId is not checked; it goes to the
    		// Server call and to the cache lookup, where the other reads pass an empty string.
    		if (!(txid.length() != 0 && gameToken.length() != 0)) {

    			final ParsedResponse<List<PresentMeta<JsonElement>>> errorResp = ParsedResponse.create(
                        HTTP_CODE_EMPTY_DEFAULT, METADATA_ABSENT,
                        ERROR_INVALID_PARAMETER,
                        "Invalid parameter.",
                        ParsedResponse.NO_EXCEPTION);
    			on_resp.apply(errorResp);
    			return of(errorResp);
    		}

    		final Optional<Response> optResponse = server.getPresentMetaData(false,
                    txid, presentId, makeHttpReqParams(txid, gameToken, commonDeviceUUID),
                    makeListener(TAG + ">getPresentMeta", ERROR_RECEIVED_EMPTY_DATA,
                            txid, METADATA_ABSENT, GET_PRESENT_METADATA_TYPETOKEN, gson, true, on_resp));
            if (!optResponse.isPresent()) {
                return Optional.absent();
            }

            AtomicReference<ParsedResponse<List<PresentMeta<JsonElement>>>> result_ref =
            		new AtomicReference<ParsedResponse<List<PresentMeta<JsonElement>>>>();
            // fall back to the cached response when the call failed with a code other than 6003
            if (optResponse.isPresent() && optResponse.get() != null &&
            		optResponse.get().code().longValue() != HTTP_OK && optResponse.get().code().longValue() != EMPTY_CACHE_RESPONSE) {

        	        Log.d(TAG, "get response from cache=========" + " start");
        	ServerCommunicator.parsingCachedResponse(TAG + ">getPresentMetaData3", ERROR_RECEIVED_EMPTY_DATA, txid, METADATA_ABSENT,
                            GET_PRESENT_METADATA_TYPETOKEN, gson, new LGSetRefOnApply<ParsedResponse<List<PresentMeta<JsonElement>>>>(result_ref)).recv(
        				server.getResponseFromCache(Server.PresentCachedApiType.getPresentMetaData,
                                presentId, makeHttpReqParams(txid, gameToken, commonDeviceUUID)));

        	        Log.d(TAG, "get response from cache=========" + " end");
            } else {
        	makeListener(TAG + ">getPresentMetaData2", ERROR_RECEIVED_EMPTY_DATA, txid, METADATA_ABSENT, GET_PRESENT_METADATA_TYPETOKEN, gson, false, new LGSetRefOnApply<ParsedResponse<List<PresentMeta<JsonElement>>>>(result_ref)).recv(optResponse.get());
            }

        	return of(result_ref.get());
    }

    /**
     * Passes the URL and timeouts to the Server before storing it in the volatile field, so any
     * thread that reads the field sees a Server on which setServerInfo has already run.
     */
    public void setServer(final Server server) {
    	server.setServerInfo(serverUrl, connectionTimeout, asyncWaitTimeout);
    	this.server = server;
    }
}
