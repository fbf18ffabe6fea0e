/*
 * Receives FCM messages, copies each entry of the data payload into a Bundle of strings and wraps
 * it under EXTRA_BUNDLE in an intent with the INTENT_FROM_FCM_MESSAGE action. That intent goes to
 * FcmBaseIntentService, aimed at the service class that FcmSettings names. Only the data map is
 * forwarded; other parts of the RemoteMessage are not read.
 */
package com.navercorp.npush.fcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.navercorp.npush.FcmBaseIntentService;
import com.navercorp.npush.FcmSettings;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {
    private void runIntentService(Map<String, String> data) {
        Bundle extrasBundle = new Bundle();
        for (String key : data.keySet()) {
            extrasBundle.putString(key, data.get(key));
        }

        Intent result = new Intent();
        result.setAction(FcmConstants.INTENT_FROM_FCM_MESSAGE);
        result.putExtra(FcmConstants.EXTRA_BUNDLE, extrasBundle);

        FcmBaseIntentService.runIntentInService(
                this, result, FcmSettings.getIntentServiceClassName(this));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        runIntentService(data);
    }
}
