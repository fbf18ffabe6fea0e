/*
 * Each test starts GuestLoginStandIn and GameServerStandIn, clears the helper singleton, and
 * launches a BQGameActivity. It then calls static BQLineHelper methods and waits on Engine for the
 * named native callback, reading that callback's arguments by position. login and storedMid check
 * that the MID the engine receives matches the encrypted copy kept in the auth adapter
 * preferences. The tests cover guest login, verify, logout and re-login, friend and profile
 * queries, push registration, and the notice, purchase, message, core info, board, LINE login and
 * exit paths.
 */
package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.GameServerStandIn;
import standin.GuestLoginStandIn;

/** BQLineHelper as the engine calls it, through the lgcore stand-in, the SDK parts and the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BQLineHelperTest {
    /**
     * Maximum wait in milliseconds for each native callback awaited in these tests.
     */
    static final long WAIT = 10000;
    Activity activity;

    @Before
    public void startGame() {
        GuestLoginStandIn.start();
        GameServerStandIn.start();
        GameServerStandIn.reset();
        // Cleared so that creating the activity builds a new helper instead of reusing one from an
        // earlier test.
        BQLineHelper.self = null;
        activity = Robolectric.buildActivity(BQGameActivity.class).setup().get();
        // Drops any callbacks recorded while the activity was being set up.
        Engine.clear();
    }

    /**
     * Reads the MID from the auth adapter preferences and decrypts it with the adapter's seed. An
     * absent or empty entry gives an empty string without calling decrypt.
     */
    String storedMid() throws Exception {
        String mid = activity.getSharedPreferences(AuthAdapterCore.PREF_AUTH_ADAPTER_CORE, Context.MODE_PRIVATE).getString("MID", "");
        return mid.isEmpty() ? "" : AES128.decrypt(activity, AuthAdapterCore.ENCRYPTION_SEED, mid);
    }

    /** Logs in as a guest; gives the MID that reached the engine. */
    String login() {
        // Clearing first makes await return this login's onGameStart and not an earlier one.
        // Argument 1 is 0 for a guest login, and argument 6 holds the MID.
        Engine.clear();
        BQLineHelper.doLogin();
        Object[] start = Engine.await("nativeonGameStart", WAIT);
        assertEquals(0, start[1]);
        return (String) start[6];
    }

    @Test
    public void guestLoginVerifyMergesFriendsAndLogout() throws Exception {
        String first = login();
        assertEquals(first, storedMid());
        BQLineHelper.doVerify();
        // The verify callback's first argument is the game token, which also comes back from
        // getGameToken.
        String gameToken = (String) Engine.await("nativedoneVerify", WAIT)[0];
        assertTrue(gameToken.startsWith("gt-"));
        assertEquals(gameToken, BQLineHelper.getGameToken());

        // Logout forgets the guest; the next login is a new guest, whose friend the first one is.
        BQLineHelper.doLogout(true);
        // Logout with true removes the stored MID.
        assertEquals("", storedMid());
        BQLineHelper.onResume(activity);
        // Resuming after a logout reports a game restart to the engine.
        Engine.await("nativeonGameRestart", WAIT);
        String second = login();
        assertNotEquals(first, second);
        assertEquals(second, storedMid());

        // The first merge after a new login runs as the new guest, whose friend the first one is.
        BQLineHelper.getMyFriends(1, 10);
        JSONObject friends = new JSONObject((String) Engine.await("nativegotMyFriends", WAIT)[0]);
        assertEquals(1, friends.getInt("total"));
        // The first guest appears as the second guest's only friend, with the MID as displayName.
        assertEquals(first, friends.getJSONArray("friends").getJSONObject(0).getString("displayName"));

        BQLineHelper.getAggregateInfoVerify();
        JSONObject info = new JSONObject((String) Engine.await("nativegotAggregateInfoVerify", WAIT)[0]);
        assertEquals(second, info.getJSONObject("getProfile").getString("mid"));
        assertEquals(first, info.getJSONObject("getChannelFriends").getJSONArray("contacts").getJSONObject(0).getString("mid"));
        // After the merge, the game token differs from the one issued to the first guest.
        assertNotEquals(gameToken, BQLineHelper.getGameToken());

        BQLineHelper.getUserDefaultInfo();
        Object[] user = Engine.await("nativegotUserDefaultInfo", WAIT);
        JSONObject data = new JSONObject((String) user[1]);
        // Argument 0 of the user info callback matches the txid inside the JSON in argument 1.
        assertEquals(user[0], data.getString("txid"));
        assertEquals(0, data.getJSONObject("getPendingCount").getJSONObject("data").getInt("user"));
        // getUserDefaultInfo adds no aggregate-info callback, so only the earlier one is recorded.
        assertEquals(1, Engine.calls("nativegotAggregateInfoVerify").size());

        BQLineHelper.getMyGameFriends(1, 10);
        BQLineHelper.getProfiles("{\"mids\":[\"" + first + "\",\"" + second + "\"]}");
        assertEquals(first, new JSONObject((String) Engine.await("nativegotGameFriendList", WAIT)[0]).getJSONArray("friends").getJSONObject(0).getString("mid"));
        JSONObject profiles = new JSONObject((String) Engine.await("nativegotProfiles", WAIT)[0]);
        assertEquals(2, profiles.getInt("count"));
        // The profiles come back with the second guest first, even though the request listed the
        // first guest first.
        assertEquals(second, profiles.getJSONArray("friends").getJSONObject(0).getString("mid"));

        // A verify that fails gives no game token.
        GameServerStandIn.failWith = 500;
        Engine.clear();
        BQLineHelper.doVerify();
        assertEquals("", Engine.await("nativedoneVerify", WAIT)[0]);
    }

    @Test
    public void registerNPushReachesThePushServerOnce() throws Exception {
        String mid = login();
        // Polls for up to 10 seconds (500 × 20 ms) for the push device id that the login sets up.
        for (int i = 0; i < 500 && com.linecorp.lgcore.LGNpush.getNPushDeviceId() == null; i++) {
            Thread.sleep(20);
        }
        String token = com.linecorp.lgcore.LGNpush.getNPushDeviceId();
        BQLineHelper.registerNPush();
        // Waits until the first registration has stored deviceId. The second call after that must
        // not register again.
        for (int i = 0; i < 500 && !activity.getSharedPreferences(PushAdapterCore.PREF_PUSH_ADAPTER_CORE, Context.MODE_PRIVATE).contains("deviceId"); i++) {
            Thread.sleep(20);
        }
        BQLineHelper.registerNPush();
        assertEquals(1, GameServerStandIn.registrations.size());
        assertTrue(GameServerStandIn.registrations.get(0).contains(mid));
        assertTrue(GameServerStandIn.registrations.get(0).contains(token));
    }

    @Test
    public void stateNoticePurchaseMessagesInfoBoardLineLoginAndExit() throws Exception {
        BQLineHelper.onPause(activity);
        BQLineHelper.onResume(activity);
        BQLineHelper.showNotice(true);
        Engine.await("nativeonGamePause", WAIT);
        Engine.await("nativeonGameResume", WAIT);
        // A notice result of 0 comes after the pause and resume callbacks.
        assertEquals(0, Engine.await("nativeonNoticeResult", WAIT)[0]);

        BQLineHelper.doInAppPurchaseWithModel("{\"productId\":\"gem100\",\"cpId\":\"cp\",\"currency\":\"JPY\",\"price\":\"120\","
                + "\"location\":\"shop\",\"reservationOrderId\":\"o1\",\"reservationStatus\":\"r\",\"isVirtualPurchase\":false,"
                + "\"isSubscription\":false,\"oldProductId\":\"\"}");
        Object[] bill = Engine.await("nativeonInAppBillingResult", WAIT);
        // Argument 0 of the billing result is 1 here, and argument 3 is the purchase JSON carrying
        // the product id.
        assertEquals(1, bill[0]);
        assertEquals("gem100", new JSONObject((String) bill[3]).getString("productId"));

        // Shared tail of the message JSON; each call supplies the opening brace and the
        // recipients.
        String message = "\"templateId\":\"t\",\"textMessage\":{},\"subTextMessage\":{},\"altTextMessage\":{},\"linkTextMessage\":{}}";
        BQLineHelper.sendMessage("{\"toUserIds\":[\"u1\"]," + message);
        assertEquals(0, Engine.await("nativesentMessage", WAIT)[0]);
        Engine.clear();
        BQLineHelper.sendMessage("{\"toUserIds\":[]," + message);
        // An empty recipient list gives result 1, where one recipient gave 0.
        assertEquals(1, Engine.await("nativesentMessage", WAIT)[0]);

        BQLineHelper.setLanLanguageCode("ko");
        // The language code set just above appears in the core info together with appId and phase.
        JSONObject core = new JSONObject(BQLineHelper.getLGCoreInfo());
        assertEquals("BisqueGame", core.getString("appId"));
        assertEquals("ko", core.getString("languageCode"));
        assertEquals("DEV", core.getString("phase"));
        assertEquals("gem100", BQLineHelper.getProductsInfo(java.util.Arrays.asList("gem100")).get(0).productId());
        BQLineHelper.showBoard("notice", "http://127.0.0.1/board", "ko");
        // showBoard starts an activity whose data is the board URL.
        assertEquals("http://127.0.0.1/board", shadowOf(activity).getNextStartedActivity().getDataString());

        BQLineHelper.leadLineLogin();
        Object[] start = Engine.await("nativeonGameStart", WAIT);
        // A LINE login reports type 2 and no MID.
        assertEquals(2, start[1]);
        assertEquals("", start[6]);
        // A login that fails or is cancelled may come without login data.
        Engine.clear();
        // Calls the listener directly with null login data; it must still reach the engine.
        BQLineHelper.getInstance().lgCoreListener.onGameStart(2, 2, null);
        assertEquals(2, Engine.await("nativeonGameStart", WAIT)[1]);
        BQLineHelper.onDestroy();
        // onDestroy reports a game exit to the engine.
        Engine.await("nativeonGameExit", WAIT);
    }
}
