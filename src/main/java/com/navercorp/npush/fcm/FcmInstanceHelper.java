/*
 * Fetches and deletes FCM tokens on AsyncTask background threads and keeps the sender id and token
 * in one private SharedPreferences file. Each outcome, success or failure, becomes an intent with
 * the registration-callback action that runIntentService passes to FcmBaseIntentService, targeting
 * the service class that FcmSettings names for the context. Deletion reads the sender id that a
 * fetch stored earlier, so a fetch must have run first; otherwise the stored sender id is null.
 */
package com.navercorp.npush.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.navercorp.npush.FcmBaseIntentService;
import com.navercorp.npush.FcmLogger;
import com.navercorp.npush.FcmSettings;

import java.util.concurrent.atomic.AtomicInteger;

public class FcmInstanceHelper {
    public static final String PREF_NAME_FCM = "com.nhn.android.fcm";
    public static final String PREF_SENDERID_FCM = "senderId";
    public static final String PREF_TOKEN_FCM = "fcmRegId";

    public static AtomicInteger msgId = new AtomicInteger();

    /**
     * Stores the sender id before requesting the token, so the id is kept even when the request
     * fails. Any exception ends in a failure intent of type REGISTER, and the stored token then
     * stays unchanged.
     */
    public static void getFcmTokenInBackground(final Context context, final String senderId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    // save senderId to shared preference
                    FcmInstanceHelper.setFcmData(context, PREF_SENDERID_FCM, senderId);

                    // get Token
                    String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                    FcmLogger.i("registration succeeded." + "\n"
                            + "senderId: " + senderId + "\n"
                            + "token: " + token);
                    // A null token removes the stored key instead of storing null, because of how
                    // setFcmData treats null.
                    FcmInstanceHelper.setFcmData(context, PREF_TOKEN_FCM, token);

                    // send result to FcmBaseIntentService
                    Intent result = new Intent(FcmConstants.INTENT_FROM_FCM_REGISTRATION_CALLBACK);
                    result.putExtra(FcmConstants.EXTRA_REGISTRATION_ID, token);
                    // unregistered=false tells the receiving service that this callback reports a
                    // new registration rather than a removal.
                    result.putExtra(FcmConstants.EXTRA_UNREGISTERED, false);
                    FcmInstanceHelper.runIntentService(context, result);
                } catch (Exception e) {
                    FcmLogger.e("registration failed." + "\n"
                            + "senderId: " + senderId + "\n"
                            + "error: " + e.getMessage() + "\n"
                            + "cause: " + e.getCause());

                    // send fail result to FcmBaseIntentService
                    Intent result = new Intent(FcmConstants.INTENT_FROM_FCM_REGISTRATION_CALLBACK);
                    result.putExtra(FcmConstants.EXTRA_REGISTRATION_FAIL, true);
                    result.putExtra(FcmConstants.EXTRA_EXCEPTION_MESSAGE, e.getMessage());
                    result.putExtra(FcmConstants.EXTRA_FAIL_TYPE, FcmConstants.FailType.REGISTER.getValue());
                    FcmInstanceHelper.runIntentService(context, result);
                }

                return null;
            }
        }.execute();
    }

    /**
     * The stored token is read before it is cleared, so the success intent can report which token
     * was removed.
     */
    public static void deleteFcmTokeInBackground(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Read outside the try so that the failure log can also show the sender id.
                String senderId = FcmInstanceHelper.getFcmData(context, PREF_SENDERID_FCM);
                try {
                    String regiId = FcmInstanceHelper.getFcmData(context, PREF_TOKEN_FCM);
                    // The cleared value is an empty string rather than a removed key, so later
                    // reads return that empty string instead of null. The clearing happens before
                    // deleteToken, so the stored token stays cleared even when the deletion throws
                    // and a failure of type UNREGISTER is reported.
                    FcmInstanceHelper.setFcmData(context, PREF_TOKEN_FCM, "");
                    // remove token
                    FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");
                    FcmLogger.i("delete token succeeded." + "\n"
                            + "senderId: " + senderId);

                    // send result to FcmBaseIntentService
                    Intent result = new Intent(FcmConstants.INTENT_FROM_FCM_REGISTRATION_CALLBACK);
                    result.putExtra(FcmConstants.EXTRA_REGISTRATION_ID, regiId);
                    result.putExtra(FcmConstants.EXTRA_UNREGISTERED, true);
                    FcmInstanceHelper.runIntentService(context, result);
                } catch (Exception e) {
                    FcmLogger.e("remove token failed." + "\n"
                            + "senderId: " + senderId + "\n"
                            + "error: " + e.getMessage());

                    // send fail result to FcmBaseIntentService
                    Intent result = new Intent(FcmConstants.INTENT_FROM_FCM_REGISTRATION_CALLBACK);
                    result.putExtra(FcmConstants.EXTRA_REGISTRATION_FAIL, true);
                    result.putExtra(FcmConstants.EXTRA_EXCEPTION_MESSAGE, e.getMessage());
                    result.putExtra(FcmConstants.EXTRA_FAIL_TYPE, FcmConstants.FailType.UNREGISTER.getValue());
                    FcmInstanceHelper.runIntentService(context, result);
                }
                return null;
            }
        }.execute();
    }

    public static String getFcmRegistrationId(Context context) {
        return getFcmData(context, PREF_TOKEN_FCM);
    }

    public static String getFcmSenderId(Context context) {
        return getFcmData(context, PREF_SENDERID_FCM);
    }

    /**
     * The target service class is looked up through FcmSettings on every call rather than fixed
     * here.
     */
    public static void runIntentService(Context context, Intent result) {
        FcmBaseIntentService.runIntentInService(
                context, result, FcmSettings.getIntentServiceClassName(context));
    }

    /**
     * A null value removes the key, and any other value is stored. commit writes synchronously and
     * returns whether the write succeeded; the callers in this class ignore that result.
     */
    public static boolean setFcmData(Context context, String key, String value) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME_FCM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = value == null ? prefs.edit().remove(key)
                : prefs.edit().putString(key, value);

        return editor.commit();
    }

    /**
     * Returns null when the key has never been stored or has been removed.
     */
    public static String getFcmData(Context context, String key) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME_FCM, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }
}
