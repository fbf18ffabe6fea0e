/*
 * Builds the auth adapter, ranking, present and push cores from one Dagger ObjectGraph aimed at a
 * server that GameServerStandIn runs on the loopback address, and drives them end to end under
 * Robolectric. login stores credentials for a mid and runs verify to get the game token, which the
 * ranking and present calls take as an argument. The tests cover stored login state and expiry,
 * merged requests, score ranking and paging, and present sending and accepting. They also cover
 * de-duplication of push registration, the error codes of refused calls, and answers still given
 * after the server starts failing.
 */
package com.linecorp.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthModule;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.cache.android.CacheManagerModule;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.present.android.core.PresentCore;
import com.linecorp.game.present.android.core.PresentModule;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;
import com.linecorp.game.pushadapter.android.core.PushModule;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.core.RankingModule;
import com.linecorp.game.ranking.android.domain.RankProfile;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import dagger.ObjectGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.GameServerStandIn;
import standin.StandInServer;

/** The auth adapter, ranking, present and push cores as their Dagger graph builds them, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameServerCoresTest {
    /**
     * All cores share this base URL and app id, and DEVICE is passed as the device id in every
     * call.
     */
    static final String URL = "http://127.0.0.1:" + StandInServer.PORT, APP = "bisque", DEVICE = "device-1";
    /**
     * One hour in milliseconds, used to set login expiries.
     */
    static final long HOUR = 3600_000L;
    AuthAdapterCore auth;
    RankingCore ranking;
    PresentCore present;
    PushAdapterCore push;

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // start and reset run before every test, so each test begins from the same server state.
        GameServerStandIn.reset();
        Context context = RuntimeEnvironment.getApplication();
        // One graph supplies all four cores plus CacheManagerModule, and each module gets the same
        // URL, app id and JP/ja region and language.
        ObjectGraph graph = ObjectGraph.create(new AuthModule(URL, 5000, 5000, context, APP, "JP", "ja"),
                new RankingModule(URL, 5000, 5000, "", "", APP, "JP", "ja"), new PresentModule(URL, 5000, 5000, APP, "JP", "ja"),
                new PushModule(URL, 5000, context), new CacheManagerModule(context));
        auth = graph.get(AuthAdapterCore.class);
        ranking = graph.get(RankingCore.class);
        present = graph.get(PresentCore.class);
        push = graph.get(PushAdapterCore.class);
    }

    /** Stores a login of mid, verifies it and gives the game token. */
    String login(String mid) {
        auth.setAuthInfo(mid, "at-" + mid, "rt-" + mid, new Date(System.currentTimeMillis() + 100 * HOUR));
        // Each call returns an optional response whose data() is optional too; the chained get()
        // calls throw, failing the test, if either is empty.
        return auth.verify(DEVICE, r -> true).get().data().get().getGameToken();
    }

    @Test
    public void storesReadsAndResetsTheLogin() {
        // An expiry 100 hours ahead does not count as expiring; the 71-hour login below does, so
        // the cutoff lies between the two.
        assertTrue(auth.setAuthInfo("u100", "at", "rt", new Date(System.currentTimeMillis() + 100 * HOUR)));
        assertEquals("u100", auth.getMID());
        assertEquals("at", auth.getAccessToken());
        assertEquals("rt", auth.getRefreshToken());
        assertEquals("LINE", auth.getStrAuthorizationState());
        assertFalse(auth.checkExpiresDate());
        // This second login replaces the first and reads as GUEST rather than LINE.
        auth.setAuthInfo("t200", "gat", "grt", new Date(System.currentTimeMillis() + 71 * HOUR));
        assertEquals("GUEST", auth.getStrAuthorizationState());
        assertTrue(auth.checkExpiresDate());
        auth.resetStoredAuthInfo();
        assertEquals("NONE", auth.getStrAuthorizationState());
        // After the reset the state is NONE and the mid is an empty string, not null.
        assertEquals("", auth.getMID());
    }

    @Test
    public void verifyGivesAGameTokenAndMergeReturnsTypedValues() {
        // u2 logs in and sends u1 a gem first, so the merge below for u1 has a present meta and a
        // pending count of one to report.
        String friend = login("u2");
        present.sendPresent("tx0", DEVICE, friend, "gem", "u1", r -> true);
        String first = login("u1");
        assertFalse(first.isEmpty());
        assertEquals(first, auth.getGameToken());

        ReqVerifyData verify = new ReqVerifyData();
        verify.setAppId(APP);
        verify.setReqStr(auth.getEncryptVerifyInfo(APP));
        // Each key names a request the merge runs, and its value is that request's input;
        // getProfile takes an access token string.
        Map<String, Object> reqs = new HashMap<>(ImmutableMap.of("verify", verify, "getProfile", "at-u1", "getFriends", new ReqGetFriends(),
                "getPresentMeta", new ReqPresentMeta(), "getPendingCount", new ReqBase()));
        Map<String, Object> merged = auth.getMergeData("tx1", DEVICE, reqs, r -> true).get().data().get();
        // A merge that carries verify issues a new game token, replacing the one login stored.
        assertNotEquals(first, auth.getGameToken());
        assertEquals("u1", ((InnerProfile) merged.get("getProfile")).mid());
        assertEquals("u2", ((InnerFriendsList) merged.get("getFriends")).contacts().get(0).mid());
        // Unchecked cast: the merged map holds each entry's own result type under its key.
        List<InnerPresentMeta<Map<String, String>>> meta = (List<InnerPresentMeta<Map<String, String>>>) merged.get("getPresentMeta");
        assertEquals(ImmutableMap.of("contentId", "gem"), meta.get(0).getSourceData());
        assertEquals(1.0, ((InnerResPendingCount) merged.get("getPendingCount")).getData().getUser(), 0);
        // An entry the server refuses (an access token it doesn't know) gives its typed empty value.
        auth.setAuthInfo("u1", "at-new", "rt-u1", new Date(System.currentTimeMillis() + 100 * HOUR));
        assertEquals("", ((InnerProfile) auth.getMergeData("tx2", DEVICE, ImmutableMap.of("getProfile", "at-new"), r -> true).get().data().get().get("getProfile")).mid());
    }

    @Test
    public void rankingPutsGetsAndSortsScores() {
        // Each user's token is kept here because every login replaces the stored auth, leaving
        // u3's.
        String[] tokens = {login("u1"), login("u2"), login("u3")};
        for (int i = 0; i < 3; i++) {
            // Scores of 10, 20 and 30 go to u1, u2 and u3 under factor 1.
            ranking.setMyScore("tx", DEVICE, ImmutableList.of(new ReqScoreDataWithFactorType(1, 0, 10 * (i + 1))), tokens[i], r -> true);
        }
        assertEquals(30, ranking.getMyScore("tx", DEVICE, ImmutableList.of(new ReqFactor(1)), tokens[2], r -> true).get().data().get().get(0).getScoreBest(), 0);
        assertEquals(1, ranking.getRankingMetaInfo("tx", DEVICE, tokens[0], r -> true).get().data().get().get(0).getFactor());
        // Ranking is highest first with a 1-based start position: start 1 with count 3 gives u3,
        // u2, u1; start 3 gives only u1; start 5 is past all three scores and gives an empty list.
        List<ScoreWithId> all = ranking.getSortedScoresData("tx", DEVICE, false, 1, 1, 3, tokens[0], r -> true).get().data().get();
        assertEquals(ImmutableList.of("u3", "u2", "u1"), ImmutableList.of(all.get(0).getMid(), all.get(1).getMid(), all.get(2).getMid()));
        assertEquals("u1", ranking.getSortedScoresData("tx", DEVICE, false, 1, 3, 2, tokens[0], r -> true).get().data().get().get(0).getMid());
        assertTrue(ranking.getSortedScoresData("tx", DEVICE, false, 1, 5, 2, tokens[0], r -> true).get().data().get().isEmpty());
        RankProfile me = new RankProfile("me", "u1", "", "");
        // From three scores, with profiles given for u1 and u2 only, the conversion yields two
        // entries.
        assertEquals(2, RankingCore.convertToRankingDataWithSortedScoresData(me, ImmutableList.of(new RankProfile("two", "u2", "", "")), all).size());
    }

    @Test
    public void presentIsSentPendingAndAccepted() {
        String sender = login("u2"), receiver = login("u1");
        // sendPresent returns the new present's id, which the pending list and acceptPresent give
        // back.
        String id = present.sendPresent("tx", DEVICE, sender, "gem", "u1", r -> true).get().data().get();
        assertEquals(1, present.getPendingCount("tx", DEVICE, receiver, r -> true).get().data().get().getUser());
        PendingList list = present.getPendingList("tx", DEVICE, receiver, 0, 10, r -> true).get().data().get();
        assertEquals(id, list.getUser().get(0).id);
        assertEquals("u2", list.getUser().get(0).from);
        List<PresentMeta<com.google.gson.JsonElement>> meta = present.getPresentMetadata("tx", DEVICE, receiver, "gem", r -> true).get().data().get();
        assertEquals("gem", meta.get(0).getContentId());
        assertEquals(id, present.acceptPresent("tx", DEVICE, receiver, id, r -> true).get().data().get());
        // Accepting takes the present out of the pending count.
        assertEquals(0, present.getPendingCount("tx", DEVICE, receiver, r -> true).get().data().get().getUser());
    }

    @Test
    public void pushRegistrationIsSentOnceWhileUnchanged() throws Exception {
        push.registerClientInfo("tx", DEVICE, APP, "u1", "fcm-token", "fcm", "ja", "JP");
        // The first registration finishes in the background; this waits up to 100 × 20 ms = 2 s
        // for it to store deviceId before the call is repeated.
        for (int i = 0; i < 100 && !push.prefsPushAdapter.contains("deviceId"); i++) {
            Thread.sleep(20);
        }
        // An identical second call sends nothing, so the server still holds one registration.
        push.registerClientInfo("tx", DEVICE, APP, "u1", "fcm-token", "fcm", "ja", "JP");
        assertEquals(1, GameServerStandIn.registrations.size());
        // The body sent carries notifySvc gcm even though fcm was passed.
        assertTrue(GameServerStandIn.registrations.get(0).contains("\"notifySvc\":\"gcm\""));
        // Changing only the language from ja to en counts as a change, so the registration is sent
        // again.
        push.registerClientInfo("tx", DEVICE, APP, "u1", "fcm-token", "fcm", "en", "JP");
        assertEquals(2, GameServerStandIn.registrations.size());
    }

    @Test
    public void refusedCallsAnswerTheirErrorCodes() {
        ParsedResponse<?> notLoggedIn = auth.verify(DEVICE, r -> true).get();
        // With no stored login, verify and merge both answer ERROR_INVALID_LOGGED_STATE.
        assertEquals(AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, notLoggedIn.statusCode());
        assertEquals(AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, auth.getMergeData("tx", DEVICE, ImmutableMap.of("getPendingCount", new ReqBase()), r -> true).get().statusCode());
        auth.setAuthInfo("u1", "at", "rt", new Date(System.currentTimeMillis() + 100 * HOUR));
        // With a login but no verify, an empty request map and a lone getPendingCount are both
        // refused; the same lone entry succeeds in serverErrorFallsBackToTheCache, where login has
        // already run verify.
        assertEquals(AuthAdapterConstants.ERROR_INVALID_PARAMETER, auth.getMergeData("tx", DEVICE, ImmutableMap.of(), r -> true).get().statusCode());
        assertEquals(AuthAdapterConstants.ERROR_INVALID_PARAMETER, auth.getMergeData("tx", DEVICE, ImmutableMap.of("getPendingCount", new ReqBase()), r -> true).get().statusCode());
        // An empty game token or an empty present id is refused as an invalid parameter.
        assertEquals(AuthAdapterConstants.ERROR_INVALID_PARAMETER, ranking.getMyScore("tx", DEVICE, ImmutableList.of(new ReqFactor(1)), "", r -> true).get().statusCode());
        assertEquals(AuthAdapterConstants.ERROR_INVALID_PARAMETER, present.acceptPresent("tx", DEVICE, "gt", "", r -> true).get().statusCode());
        // Without a server URL no request is sent, and the present calls answer absent.
        PresentCore noServer = ObjectGraph.create(new PresentModule("", 5000, 5000, APP, "JP", "ja"),
                new CacheManagerModule(RuntimeEnvironment.getApplication())).get(PresentCore.class);
        // Absent means no response at all, unlike the refused calls above, which return a response
        // carrying an error status.
        assertFalse(noServer.getPendingCount("tx", DEVICE, "gt", r -> true).isPresent());
        assertFalse(noServer.getPendingList("tx", DEVICE, "gt", 0, 10, r -> true).isPresent());
        assertFalse(noServer.getPresentMetadata("tx", DEVICE, "gt", "gem", r -> true).isPresent());
    }

    @Test
    public void serverErrorFallsBackToTheCache() {
        String sender = login("u2"), receiver = login("u1");
        present.sendPresent("tx", DEVICE, sender, "gem", "u1", r -> true);
        // The first count and the first merge succeed against the working server.
        assertEquals(1, present.getPendingCount("tx1", DEVICE, receiver, r -> true).get().data().get().getUser());
        Map<String, Object> reqs = ImmutableMap.of("getPendingCount", new ReqBase());
        assertEquals(1.0, ((InnerResPendingCount) auth.getMergeData("tx1", DEVICE, reqs, r -> true).get().data().get().get("getPendingCount")).getData().getUser(), 0);
        // With failWith at 500 the server errors, yet both calls still give the count of 1
        // obtained above.
        GameServerStandIn.failWith = 500;
        assertEquals(1, present.getPendingCount("tx2", DEVICE, receiver, r -> true).get().data().get().getUser());
        assertEquals(1.0, ((InnerResPendingCount) auth.getMergeData("tx2", DEVICE, reqs, r -> true).get().data().get().get("getPendingCount")).getData().getUser(), 0);
    }
}
