/*
 * Receives push messages through FcmBaseIntentService and turns each one into a system
 * notification. The notification is titled with the app's label and opens the app's launch
 * activity when tapped. Registration, unregistration and errors are only logged.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.navercorp.npush.FcmBaseIntentService;

// ===========================================================================
// FCM の受信（FcmSettings が <package>.FcmIntentService として呼ぶ）
// ===========================================================================
public class FcmIntentService extends FcmBaseIntentService
{
    public static final String TAG = "FcmIntentService";
    public static final String CHANNEL_ID = "push";
    /**
     * One fixed id, so a new message replaces the notification still showing from the previous one
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    public FcmIntentService()
    {
        super();
    }

    /**
     * Shows the message content as a notification that opens the app.
     */
    @Override
    public void onMessage(Context context, Intent intent, String message)
    {
        Log.i(TAG, "onMessage: " + message);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        // From Android 8.0 a notification needs a channel; creating it on every message does no
        // harm because creating an existing channel id again does not add a second one. The app
        // label doubles as the channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the notification still shows but does nothing when tapped;
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onRegistered(Context context, String registrationId)
    {
        Log.i(TAG, "registered: " + registrationId);
    }

    @Override
    public void onUnregistered(Context context, String registrationId)
    {
        Log.i(TAG, "unregistered: " + registrationId);
    }

    @Override
    public void onError(Context context, String errorMessage, int failType)
    {
        Log.e(TAG, "registration failed (type " + failType + "): " + errorMessage);
    }
}
