package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase's instance id service (not on Google's servers here): a plain push
 * service that issues one token per sender and install, kept in the app's private preferences
 * until it is deleted.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "firebase.standin.tokens";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = prefs();
        String key = scope + ":" + senderId;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = senderId + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        prefs().edit().remove(scope + ":" + senderId).commit();
    }

    private static SharedPreferences prefs() throws IOException {
        try {
            // The real service finds the app through its own init provider; this uses the running one.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }
}
