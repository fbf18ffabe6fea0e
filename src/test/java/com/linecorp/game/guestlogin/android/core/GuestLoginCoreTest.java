package com.linecorp.game.guestlogin.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GuestLoginStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginCoreTest {
    static final String URL = "http://127.0.0.1:" + StandInServer.PORT;
    Context ctx;
    SharedPreferences prefs;
    Object[] result;

    @Before
    public void setUp() {
        GuestLoginStandIn.start();
        // Nulling the singleton before createInstance makes each test start from a new instance
        // instead of the previous test's.
        GuestLoginCore.sInstance = null;
        ctx = RuntimeEnvironment.getApplication();
        GuestLoginCore.createInstance(ctx, "app1", URL, 10, "NONE");
        GuestLoginCore.getInstance().setGuestLoginAuthListenerInstance(new GuestLoginAuthListener() {
            @Override
            public void onAuthAsyncComplete(int statusCode, String statusMessage, GuestAuth auth) {
                result = new Object[] {statusCode, statusMessage, auth};
            }
        });
        prefs = ctx.getSharedPreferences(GuestLoginCore.PREF_CURRENT_USER, Context.MODE_PRIVATE);
    }

    Object[] login() throws InterruptedException {
        result = null;
        GuestLoginCore.getInstance().executeGuestLoginAuth(URL, "device1");
        // Idling the main looper lets posted callbacks run. The loop gives up after about 10 s
        // (1000 × 10 ms), and login then returns null.
        for (int i = 0; i < 1000 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void addsUserKeepsTokensEncryptedAndRefreshesNearExpiry() throws Exception {
        // A second call while the add is in flight keeps the UUID the add registers.
        GuestLoginCore.getInstance().executeGuestLoginAuth(URL, "device1");
        // The second call's callback overwrites result, so the assertions see the later login. The
        // stored MID must differ from the plain value yet decrypt back to it with ENCRYPTION_SEED.
        GuestAuth added = (GuestAuth) login()[2];
        assertEquals(0, result[0]);
        String stored = prefs.getString("MID", "");
        assertNotEquals(added.getMid(), stored);
        assertEquals(added.getMid(), AES128.decrypt(ctx, GuestLoginCore.ENCRYPTION_SEED, stored));
        // The stored access token must not contain the plain token anywhere.
        assertFalse(prefs.getString("accessToken", "").contains(added.getAccessToken()));

        // Far from expiry the stored tokens are used as they are.
        assertEquals(added.getAccessToken(), ((GuestAuth) login()[2]).getAccessToken());

        // An expiry one hour (3 600 000 ms) ahead is treated as near. The next login therefore
        // refreshes, keeping the MID but storing a new refresh token, again encrypted.
        prefs.edit().putLong("expiresDate", System.currentTimeMillis() + 3600 * 1000L).commit();
        GuestAuth refreshed = (GuestAuth) login()[2];
        assertEquals(0, result[0]);
        assertEquals(added.getMid(), refreshed.getMid());
        assertNotEquals(added.getRefreshToken(), refreshed.getRefreshToken());
        assertEquals(refreshed.getRefreshToken(),
                AES128.decrypt(ctx, GuestLoginCore.ENCRYPTION_SEED, prefs.getString("refreshToken", "")));
    }

    @Test
    public void reportsARefusedRefresh() throws Exception {
        login();
        // Emptying the server's users and setting the expiry to 0 forces a refresh the server
        // refuses. The refusal is reported with status 401 and no auth.
        GuestLoginStandIn.users.clear();
        prefs.edit().putLong("expiresDate", 0).commit();
        assertNull(login()[2]);
        assertEquals(401, result[0]);
    }
}
