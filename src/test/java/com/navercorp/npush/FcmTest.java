/*
 * Follows push messages and token changes through the FCM classes to the game's FcmIntentService,
 * using Robolectric's record of started services. nextIntent idles the main looper and polls for
 * the next started service for up to about 5 s. Each test therefore first triggers the work and
 * then waits for the service intent it produces.
 */
package com.navercorp.npush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.navercorp.npush.fcm.FcmInstanceHelper;
import com.navercorp.npush.fcm.FcmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import jp.co.zenledex.bisque.lib.FcmIntentService;

@RunWith(RobolectricTestRunner.class)
public class FcmTest {
    final Application app = RuntimeEnvironment.getApplication();

    Intent nextIntent() throws InterruptedException {
        Intent intent = null;
        // Runs up to 500 rounds of 10 ms and returns null if no service was started, which then
        // fails the caller when it uses the intent.
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        return intent;
    }

    @Test
    public void aMessageReachesFcmIntentServiceAsANotification() throws Exception {
        // A data message with a content key must start FcmIntentService. Handling that intent
        // posts a notification whose text is the content.
        Robolectric.setupService(FcmService.class).onMessageReceived(
                new RemoteMessage(Collections.singletonMap("content", "hello player")));
        Intent intent = nextIntent();
        assertEquals(FcmIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called by hand on a built service, because Robolectric only records
        // started services and does not run them.
        Robolectric.buildService(FcmIntentService.class, intent).create().get().onHandleIntent(intent);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("hello player", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aTokenIsStoredAndDeleted() throws Exception {
        // Registration stores the token and announces it in a registration_id extra. Deletion
        // announces the same token with unregistered set to true and leaves the stored id empty.
        FcmInstanceHelper.getFcmTokenInBackground(app, "sender1");
        Intent registered = nextIntent();
        String token = FcmInstanceHelper.getFcmRegistrationId(app);
        assertTrue(token.length() > 0);
        assertEquals(token, registered.getStringExtra("registration_id"));

        FcmInstanceHelper.deleteFcmTokeInBackground(app);
        Intent unregistered = nextIntent();
        assertTrue(unregistered.getBooleanExtra("unregistered", false));
        assertEquals(token, unregistered.getStringExtra("registration_id"));
        assertEquals("", FcmInstanceHelper.getFcmRegistrationId(app));
    }
}
