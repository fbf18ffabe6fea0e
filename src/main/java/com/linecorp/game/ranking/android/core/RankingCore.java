/*
 * Sends ranking requests (ranking metadata, own scores, score upload and pages of sorted scores)
 * through a pluggable Server, turns the replies into ParsedResponse values, and merges sorted
 * scores with profiles into a ranking list. Each request method checks the game token, fills a
 * request body with initReqBase, and serializes it with the shared Gson into HttpReqParams whose
 * headers come from makeHeaders. It then gives the server a listener that wraps the caller's
 * predicate. The Response the server returns is parsed a second time into an AtomicReference, and
 * that value is what the method returns. For the read methods, a reply code other than 200 or 6003
 * makes them parse the server's cached response for the same request instead. setServer must run
 * before any request with a non-empty token, and the volatile server and accessToken fields are
 * the state shared between calls.
 */
package com.linecorp.game.ranking.android.core;

import javax.annotation.Nullable;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;
import com.linecorp.game.ranking.android.domain.RankProfile;
import com.linecorp.game.ranking.android.domain.RankProfileWithScore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqFactorWithToken;
import com.linecorp.game.ranking.android.domain.ReqGetScore;
import com.linecorp.game.ranking.android.domain.ReqGetScores;
import com.linecorp.game.ranking.android.domain.ReqPutScore;
import com.linecorp.game.ranking.android.domain.ReqScoreData;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ResGetRankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ResGetScore;
import com.linecorp.game.ranking.android.domain.ResGetSortedScoresWithId;
import com.linecorp.game.ranking.android.domain.ResSetScore;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.game.ranking.android.service.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the connection and app settings fixed at construction, plus the replaceable server, access
 * token and base headers that every request reads.
 */
public final class RankingCore {
    public static final String TAG = "RankingCore";

    /**
     * Stays null until setServer runs; each request with a non-empty game token dereferences it,
     * so a request sent before setServer fails with a NullPointerException.
     */
    @Nullable
    public volatile Server server;
    /**
     * Starts empty and is overwritten by the constructor; volatile so a value written on one
     * thread is seen by later requests on another. Of the request methods, only
     * getSortedScoresData puts it into a request body.
     */
    public volatile String accessToken = "";

    /**
     * Passed to the server in setServer along with the two timeouts; apart from the constructor's
     * log, nothing else here reads these three.
     */
    public final String serverUrl;
    public final int connectionTimeout;
    public final int asyncWaitTimeout;

    /**
     * Default headers that makeHeaders copies into each request; it starts as an empty immutable
     * map, so it must be replaced as a whole rather than edited in place, and any key it shares
     * with the fixed headers is overwritten per request.
     */
    public Map<String, String> base_headers = ImmutableMap.of();

    /**
     * Sent twice in every request: in the body through initReqBase and as the X-Linegame-AppId
     * header.
     */
    public final String appId;
    /**
     * Copied into every request body by initReqBase, together with acceptLanguage.
     */
    public final String countryCode;
    public final String acceptLanguage;

    /**
     * One Gson with HTML escaping disabled, so characters such as < or & in request fields are
     * written as they are rather than as unicode escapes; it is shared by every request and
     * listener, which Gson instances allow across threads.
     */
    public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The absent values are passed to the listeners and used as the data of the invalid-parameter
     * results built below; each anonymous TypeToken subclass keeps its generic response type at
     * runtime so Gson can parse into it.
     */
    public static Optional<List<RankingMetaInfo>> METADATA_ABSENT = Optional.absent();
    public static TypeToken<ResGetRankingMetaInfo> GET_RANKING_META_TYPE_TOKEN = new TypeToken<ResGetRankingMetaInfo>() {};
    public static Optional<List<Score>> SCORE_ABSENT = Optional.absent();
    public static TypeToken<ResGetScore> GET_SCORE_TYPE_TOKEN = new TypeToken<ResGetScore>() {};
    public static TypeToken<ResSetScore> SET_SCORE_TYPE_TOKEN = new TypeToken<ResSetScore>() {};
    public static Optional<List<ScoreWithId>> SORTED_SCORES_ABSENT = Optional.absent();
    public static TypeToken<ResGetSortedScoresWithId> GET_SORTED_SCORES_TYPE_TOKEN = new TypeToken<ResGetSortedScoresWithId>() {};

    /**
     * userId is only logged, never stored, and the access token is logged masked; server stays
     * null, so setServer must be called before any request goes out.
     */
    public RankingCore(
            String serverUrl,
            int connectionTimeout,
            int asyncWaitTimeout,
            String userId, String accessToken, String appId,
            String countryCode, String acceptLanguage) {

        LGEnsure.logParams(TAG, "new RankingCore",
                "serverUrl", serverUrl,
                "connectionTimeout", connectionTimeout,
                "asyncWaitTimeout", asyncWaitTimeout,
                "userId", userId,
                "accessToken", maskSecret(accessToken),
                "appId", appId,
                "countryCode", countryCode,
                "acceptLanguage", acceptLanguage,
                "version", RankingConstants.getVersion()
        );

        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
        this.accessToken = accessToken;
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
    }

    // hides a token's value in log output, keeping null and empty as they are
    private static String maskSecret(String value) {
        return value == null || value.length() == 0 ? value : "****";
    }

    /**
     * Configures the server with this core's URL and timeouts before publishing it through the
     * volatile field, so another thread reading server sees it already configured; a null input
     * throws at the first line.
     */
    public void setServer(Server input) {
        input.setServerInfo(serverUrl, connectionTimeout, asyncWaitTimeout);
        this.server = input;
    }

    /**
     * Builds the headers for one request from a fresh copy of base_headers, so per-request values
     * never leak into the shared defaults; the four fixed entries are put last and win over
     * same-named defaults.
     */
    private Map<String,String> makeHeaders(String gameToken, String commonDeviceUUIDHash) {
        // copy inner
        Map<String, String> headers = new HashMap<String, String>(base_headers);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("Content-Type", "application/json");
        headers.put("X-Linegame-AppId", appId);
        headers.put("X-Linegame-DeviceId", commonDeviceUUIDHash);
        return headers;
    }

    private HttpReqParams makeHttpReqParams(ReqBase req, String gameToken, String commonDeviceUUIDHash) {
        HttpReqParams params = new HttpReqParams();
        params.setHeaders(makeHeaders(gameToken, commonDeviceUUIDHash));
        // gson.toJson(Object) uses the runtime class, so subclass fields such as a ReqGetScore's
        // params are included even though the parameter is typed ReqBase.
        params.setEntity(LGEnsure.notNull(gson.toJson(req), ""));

        // the entity may carry the access token, so only its length is logged
        Log.d(TAG, new StringBuilder().append("Entity length:").append(String.valueOf(params.getEntity()).length()).toString());
        return params;
    }

    /**
     * Fills the fields shared by every request type and returns the same object, which lets
     * callers cast the result back to the concrete type they passed in, as getMyScore does with
     * ReqGetScore.
     */
    private ReqBase initReqBase(ReqBase reqObj, String txid) {
        reqObj.setTxid(txid);
        reqObj.setAppId(appId);
        reqObj.setCountryCode(countryCode);
        reqObj.setAcceptLanguage(acceptLanguage);
        return reqObj;
    }

    /**
     * Fetches ranking metadata. An empty gameToken yields an invalid-parameter result that is
     * handed straight to func and returned without contacting the server; a null gameToken throws
     * at the length check. Otherwise func travels to the server inside the listener, and the
     * returned value comes from a second parse of either the live reply or the cached one.
     */
    public Optional<ParsedResponse<List<RankingMetaInfo>>> getRankingMetaInfo(final String txid,
                                                                              final String commonDeviceUUIDHash,
                                                                              final String gameToken,
                                                                              final Predicate<ParsedResponse<List<RankingMetaInfo>>> func) {

        LGEnsure.logParams(TAG, "getRankingMetaInfo",
                "txid", txid,
                "gameToken", maskSecret(gameToken),
                "commonDeviceUUID", commonDeviceUUIDHash
        );

        ParsedResponse<List<RankingMetaInfo>> res;

        // Rejects an empty token before any network call; the same result object is both passed to
        // func and returned.
        if (gameToken.length() == 0) {
            res = ParsedResponse.create(
                    RankingConstants.HTTP_CODE_EMPTY_DEFAULT,
                    METADATA_ABSENT,
                    RankingConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            func.apply(res);

        }else {
            // Given to the LGSetRefOnApply listeners below and read once their recv call returns,
            // so the returned value comes from a second, synchronous parse of the reply.
            AtomicReference<ParsedResponse<List<RankingMetaInfo>>> ref = new AtomicReference<ParsedResponse<List<RankingMetaInfo>>>();
            // The listener built here carries the caller's func, so func receives the server's
            // result through this call; the Response it returns is what the branches below parse
            // again.
            Optional<Response> response = server.sendRankingMetaInfo(
                    false,
                    txid,
                    makeHttpReqParams(
                            initReqBase(new ReqBase(), txid),
                            gameToken,
                            commonDeviceUUIDHash),
                    ServerCommunicator.makeListener(
                            new StringBuilder().append(TAG).append(">getRankingMetaInfo").toString(),
                            RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                            txid,
                            METADATA_ABSENT,
                            GET_RANKING_META_TYPE_TOKEN,
                            gson,
                            true,
                            func
                            )
                    );

            // A present reply whose code is neither 200 nor 6003 switches to the cached response
            // for this API: a code of 500 reads the cache, while 200 or 6003 parses the live
            // reply.
            if ( response.isPresent() && response.get() != null
                    && response.get().code() != 200L
                    && response.get().code() != 6003L) {
                Log.d(TAG, "get response from cache========= start");
                // The cache lookup gets freshly built HttpReqParams from a new ReqBase with the
                // same txid, token and device hash, so its body and headers match the live
                // request.
                ServerCommunicator.parsingCachedResponse(
                                new StringBuilder().append(TAG).append(">getRankingMetaInfo3").toString(),
                                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                                txid,
                                METADATA_ABSENT,
                                GET_RANKING_META_TYPE_TOKEN,
                                gson,
                                new LGSetRefOnApply<ParsedResponse<List<RankingMetaInfo>>>(ref))
                .recv(
                        server.getResponseFromCache(
                                Server.RankingCachedApiType.getRankingMetaInfo,
                                makeHttpReqParams(
                                        initReqBase(new ReqBase(), txid),
                                        gameToken,
                                        commonDeviceUUIDHash
                                )
                        )
                );
                Log.d(TAG, "get response from cache========= end");
            } else {
                // Parses the live reply into ref with the same error code, empty value and type
                // token as the request listener, but with false for the flag that the request
                // listener sets to true.
                ServerCommunicator.makeListener(
                        new StringBuilder().append(TAG).append(">getRankingMetaInfo2").toString(),
                        RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid,
                        METADATA_ABSENT,
                        GET_RANKING_META_TYPE_TOKEN,
                        gson,
                        false,
                        new LGSetRefOnApply<ParsedResponse<List<RankingMetaInfo>>>(ref)).recv(response.get());
            }

            res = ref.get();
        }
        return Optional.of(res);

    }

    /**
     * Fetches the caller's own scores for the given factors, following the same token check, live
     * request and cache-or-live reparse as getRankingMetaInfo. reqFactors is sent as given; a null
     * list is logged as size -1 and is not rejected here.
     */
    public Optional<ParsedResponse<List<Score>>> getMyScore(final String txid,
                                                            final String commonDeviceUUIDHash,
                                                            final List<ReqFactor> reqFactors,
                                                            final String gameToken,
                                                            final Predicate<ParsedResponse<List<Score>>> func) {

        LGEnsure.logParams(TAG, "getMyScore",
                "txid", txid,
                "gameToken", maskSecret(gameToken),
                "commonDeviceUUID", commonDeviceUUIDHash,
                "factor.size", reqFactors == null ? -1 : reqFactors.size());

        ParsedResponse<List<Score>> res;
        // Only an empty token is rejected here; an empty factor list still goes to the server.
        if (gameToken.length() == 0) {
            res = ParsedResponse.create(
                    RankingConstants.HTTP_CODE_EMPTY_DEFAULT,
                    SCORE_ABSENT,
                    RankingConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            func.apply(res);
        } else {
            // The cast holds because initReqBase returns the same ReqGetScore it was given; param
            // is reused for the cache lookup so both requests carry the same body.
            ReqGetScore param = (ReqGetScore) initReqBase(new ReqGetScore(), txid);
            param.setParams(reqFactors);
            Log.d(TAG, "=========call server request start=========");
            Optional<Response> response = server.sendGetScore(
                    false, // updateLifeTaker
                    txid,
                    makeHttpReqParams(param, gameToken, commonDeviceUUIDHash),
                    ServerCommunicator.makeListener(
                            new StringBuilder().append(TAG).append(">getMyScore").toString(),
                            RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                            txid,
                            SCORE_ABSENT,
                            GET_SCORE_TYPE_TOKEN,
                            gson,
                            true,
                            func));
            Log.d(TAG, "=========call server request end=========");
            // Nothing fills ref until one of the branches below parses a reply into it.
            AtomicReference<ParsedResponse<List<Score>>> ref = new AtomicReference<ParsedResponse<List<Score>>>();
            // Same code rule as getRankingMetaInfo, with the cache looked up under the getScore
            // API type.
            if ( response.isPresent() && response.get() != null
                    && response.get().code() != 200L
                    && response.get().code() != 6003L) {
                Log.d(TAG, "get response from cache========= start");
                ServerCommunicator.parsingCachedResponse(
                        new StringBuilder().append(TAG).append(">getMyScore3").toString(),
                        RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid,
                        SCORE_ABSENT,
                        GET_SCORE_TYPE_TOKEN,
                        gson,
                        new LGSetRefOnApply<ParsedResponse<List<Score>>>(ref))
                .recv(server.getResponseFromCache(
                                Server.RankingCachedApiType.getScore,
                                makeHttpReqParams(param, gameToken, commonDeviceUUIDHash)
                        )
                );
                Log.d(TAG, "get response from cache========= end");
            }else {
                Log.d(TAG, "get response from server response start");
                ServerCommunicator.makeListener(
                        new StringBuilder().append(TAG).append(">getMyScore2").toString(),
                        RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid,
                        SCORE_ABSENT,
                        GET_SCORE_TYPE_TOKEN,
                        gson,
                        false,
                        new LGSetRefOnApply<ParsedResponse<List<Score>>>(ref)).recv(response.get());
                Log.d(TAG, "get response from server response end");
            }
            res = ref.get();
        }
        return Optional.of(res);
    }

    /**
     * Uploads scores. It rejects an empty token or an empty score list with an invalid-parameter
     * result; once the token is non-empty, a null list throws because size() is called on it.
     * Unlike the read methods it has no cache fallback, and the live reply is parsed a second time
     * into ref.
     */
    public Optional<ParsedResponse<String>> setMyScore(final String txid,
                                                       final String commonDeviceUUIDHash,
                                                       final List<ReqScoreDataWithFactorType> inputScoreWithFactorType,
                                                       final String gameToken,
                                                       final Predicate<ParsedResponse<String>> func) {

        LGEnsure.logParams(TAG, "setMyScore",
                "txid", txid,
                "gameToken", maskSecret(gameToken),
                "commonDeviceUUID", commonDeviceUUIDHash,
                "inputScoreWithFactorType.size", inputScoreWithFactorType == null ? -1 : inputScoreWithFactorType.size());

        ParsedResponse<String> res;
        if (gameToken.length() == 0
                || inputScoreWithFactorType.size() == 0) {
            res = ParsedResponse.create(
                    RankingConstants.HTTP_CODE_EMPTY_DEFAULT,
                    ParsedResponse.noData(String.class),
                    RankingConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            func.apply(res);
        } else {

            // Copies only factor and score from each input into ReqScoreData and keeps the input
            // order; three entries give three params in the same order.
            List<ReqScoreData> params = new ArrayList<ReqScoreData>(inputScoreWithFactorType.size());
            for (ReqScoreDataWithFactorType elem : inputScoreWithFactorType) {
                ReqScoreData r = new ReqScoreData(elem.getFactor(), elem.getScore());
                params.add(r);
            }

            ReqPutScore param = (ReqPutScore) initReqBase(new ReqPutScore(), txid);
            param.setParams(params);
            // Passes true as the first argument, as getSortedScoresData does, where
            // getRankingMetaInfo and getMyScore pass false; this listener uses
            // RESPONSE_DONT_CONTAIN_DATA_FIELD as its error code and noData as its empty value.
            Optional<Response> response = server.sendSetScore(
                    true, // updateLifeTaker
                    txid,
                    makeHttpReqParams(param, gameToken, commonDeviceUUIDHash),
                    ServerCommunicator.makeListener(
                            new StringBuilder().append(TAG).append(">setMyScore").toString(),
                            RankingConstants.RESPONSE_DONT_CONTAIN_DATA_FIELD,
                            txid,
                            ParsedResponse.<String>noData(String.class),
                            SET_SCORE_TYPE_TOKEN,
                            gson,
                            false,
                            func
                    )
            );

            AtomicReference<ParsedResponse<String>> ref = new AtomicReference<ParsedResponse<String>>();
            // Parses the same live reply into ref with the noData fallback; the value left in ref
            // is what the method returns.
            ServerCommunicator.makeListener(
                    new StringBuilder().append(TAG).append(">setMyScore2").toString(),
                    RankingConstants.RESPONSE_DONT_CONTAIN_DATA_FIELD,
                    txid,
                    ParsedResponse.<String>noData(String.class),
                    SET_SCORE_TYPE_TOKEN,
                    gson,
                    false,
                    new LGSetRefOnApply<ParsedResponse<String>>(ref)).recv(response.get());
            res = ref.get();
        }
        return Optional.of(res);
    }

    /**
     * Fetches one page of sorted scores for a factor, with isPrev choosing the previous-ranking
     * variant both for the request and for the cache lookup. The parsed list is cut to count
     * entries from the 1-based startIndex by filter_before_sending_to before func or ref sees it.
     */
    public Optional<ParsedResponse<List<ScoreWithId>>> getSortedScoresData(final String txid,
                                                                           final String commonDeviceUUIDHash,
                                                                           final boolean isPrev,
                                                                           final int factor,
                                                                           final int startIndex, final int count,
                                                                           final String gameToken,
                                                                           final Predicate<ParsedResponse<List<ScoreWithId>>> func) {
        LGEnsure.logParams(TAG, "getSortedScoresData",
                "txid", txid,
                "gameToken", maskSecret(gameToken),
                "commonDeviceUUID", commonDeviceUUIDHash,
                "isPrev", isPrev,
                "factor", factor,
                "startIndex", startIndex,
                "count", count);

        ParsedResponse<List<ScoreWithId>> res;
        // A count of zero is rejected up front as an empty page; a negative count is not caught
        // here and reaches the filter.
        if (gameToken.length() == 0
                || count == 0) {
            res = ParsedResponse.create(
                    RankingConstants.HTTP_CODE_EMPTY_DEFAULT,
                    SORTED_SCORES_ABSENT,
                    RankingConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
            func.apply(res);
        } else {
            ReqGetScores param = (ReqGetScores) initReqBase(new ReqGetScores(), txid);
            // The body carries the factor and the core's accessToken field, while gameToken
            // travels only in the header.
            param.setParam(new ReqFactorWithToken(factor, accessToken));
            Optional<Response> response = server.sendGetSortedScoresData(
                    true,
                    isPrev,
                    factor,
                    txid,
                    makeHttpReqParams(param, gameToken, commonDeviceUUIDHash),
                    ServerCommunicator.makeListener(
                            new StringBuilder().append(TAG).append(">getSortedScoresData").toString(),
                            RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                            txid,
                            SORTED_SCORES_ABSENT,
                            GET_SORTED_SCORES_TYPE_TOKEN,
                            gson, true,
                            filter_before_sending_to(count, startIndex, func)));

            AtomicReference<ParsedResponse<List<ScoreWithId>>> ref = new AtomicReference<ParsedResponse<List<ScoreWithId>>>();
            // The cache fallback follows the same 200 / 6003 rule, and isPrev picks which cached
            // API type is read.
            if ( response.isPresent() && response.get() != null
                    && response.get().code() != 200L
                    && response.get().code() != 6003L) {
                Log.d(TAG, "get response from cache========= start");
                ServerCommunicator.parsingCachedResponse(
                        new StringBuilder().append(TAG).append(">getSortedScoresData3").toString(),
                        RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid,
                        SORTED_SCORES_ABSENT,
                        GET_SORTED_SCORES_TYPE_TOKEN,
                        gson,
                        filter_before_sending_to(count, startIndex,
                                new LGSetRefOnApply<ParsedResponse<List<ScoreWithId>>>(ref))
                ).recv(
                    server.getResponseFromCache(
                        isPrev ?
                            Server.RankingCachedApiType.getPrevSortedScoresData
                            : Server.RankingCachedApiType.getSortedScoresData,
                        makeHttpReqParams(param, gameToken, commonDeviceUUIDHash)
                    )
                );
                Log.d(TAG, "get response from cache========= end");
            } else {
                // The filter is applied here as well, so the returned value and the callback's
                // value are trimmed the same way.
                ServerCommunicator.makeListener(
                        new StringBuilder().append(TAG).append(">getSortedScoresData2").toString(),
                        RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                        txid,
                        SORTED_SCORES_ABSENT,
                        GET_SORTED_SCORES_TYPE_TOKEN,
                        gson,
                        false,
                        filter_before_sending_to(count, startIndex,
                                new LGSetRefOnApply<ParsedResponse<List<ScoreWithId>>>(ref))).recv(response.get());
            }

            res = ref.get();
        }

        return Optional.of(res);
    }

    /**
     * Wraps func in a predicate that rebuilds the response with its data cut to a window of at
     * most count entries starting at the 1-based startIndex. The HTTP code, status code, message
     * and exception are kept, and absent data passes through unchanged.
     */
    private Predicate<ParsedResponse<List<ScoreWithId>>> filter_before_sending_to(
            final int count, final int startIndex,
            final Predicate<ParsedResponse<List<ScoreWithId>>> func){
        return new Predicate<ParsedResponse<List<ScoreWithId>>>() {
            @Override
            public boolean apply(ParsedResponse<List<ScoreWithId>> input) {
                Optional<List<ScoreWithId>> list;
                if(!input.data().isPresent()) {
                    list = input.data();
                }else {
                    // A start past the end gives an empty window: startIndex 12 on a list of 10
                    // gives subList(10, 10). The window is a view backed by oldlist, not a copy.
                    List<ScoreWithId> oldlist = input.data().get();
                    Log.d(TAG, new StringBuilder()
                            .append("make indexed list. oldlist(size:")
                            .append(oldlist.size())
                            .append(") startIdx:").append(startIndex)
                            .append(", count:").append(count)
                            .toString());
                    // startIndex is 1-based; both bounds are clamped to the list
                    list = Optional.of(oldlist.subList(
                            Math.min(Math.max(startIndex - 1, 0), oldlist.size()),
                            Math.min(startIndex + count - 1, oldlist.size()))
                    );
                }
                // For startIndex 5, count 3 and six entries, the window runs from min(4, 6) = 4 to
                // min(7, 6) = 6, keeping the fifth and sixth entries; startIndex 1 with count 10
                // on 25 entries keeps indexes 0 to 9.
                final ParsedResponse<List<ScoreWithId>> modified =
                        ParsedResponse.create(
                                input.httpCode(),
                                list,
                                input.statusCode(),
                                input.statusMessage(),
                                input.e()
                        );

                // func sees only the rebuilt response; the original input is not passed on.
                func.apply(modified);

                // the result has already been handed to func
                return false;
            }

            // Defers to Object's identity comparison, so two filters built from the same arguments
            // are never equal.
            @Override
            public boolean equals(@Nullable Object o) {
                return super.equals(o);
            }
        };
    }

    /**
     * Returns the ranking list of the data concatenating myProfile and friendslist on the basis of Sorted Scores Data
     */
    public static List<RankProfileWithScore> convertToRankingDataWithSortedScoresData(
            RankProfile myProfile, List<RankProfile> friendsList, List<ScoreWithId> sortedScores) {
        // A null for any argument is logged and yields a new empty list rather than an exception.
        if (myProfile == null || friendsList == null || sortedScores == null) {
            LGEnsure.logParams(TAG,
                    "convertToRankingDataWithSortedScoresData",
                    "profile", myProfile,
                    "friendsList", friendsList,
                    "sortedScores", sortedScores);
            return new ArrayList<RankProfileWithScore>();
        }

        Log.d(TAG, new StringBuilder()
                .append("is called. myProfile:").append(myProfile.getDisplayName())
                .append(", friendsList:").append(friendsList.size())
                .append(", sortedScores:").append(sortedScores.size())
                .toString()
        );

        final List<RankProfileWithScore> retList = new ArrayList<RankProfileWithScore>();
        // Keyed by mid; if friendsList repeats a mid, the later profile replaces the earlier one.
        // Each friend starts at 0.0, but an entry is only output after setCurScoreBest has
        // replaced that value.
        Map<String, RankProfileWithScore> map = new HashMap<String, RankProfileWithScore>();
        //set the friendsList to a map.
        for (RankProfile mem : friendsList) {
            map.put(mem.getMid(), new RankProfileWithScore(mem, 0.0));
        }
        //matches a friend's score and list
        for (ScoreWithId data : sortedScores) {
            RankProfileWithScore rank = map.get(data.getMid());
            if (rank == null) {
                // Scores whose mid matches neither a friend nor myProfile are dropped; the
                // caller's own score gets a new entry built from myProfile, with the score
                // converted to double.
                if (!data.getMid().equals(myProfile.getMid())) {
                    Log.d(TAG, new StringBuilder()
                            .append("could not match score with a friend, listed mid: ")
                            .append(data.getMid())
                            .toString());
                    continue;
                }else {
                    Log.d(TAG, "add my profile to ranking");
                    rank = new RankProfileWithScore(myProfile, data.getCurScoreBest().doubleValue());
                }
            } else {
                // The friend's map entry is updated in place and that same object is added, so a
                // mid listed twice in sortedScores would put one object in the list twice, both
                // showing the later score.
                rank.setCurScoreBest(data.getCurScoreBest());
            }
            retList.add(rank);
        }

        Log.d(TAG, new StringBuilder()
                .append("convertToRankingDataWithSortedScoresData finished. retList.size:")
                .append(retList.size())
                .toString()
        );

        return retList;
    }
}
