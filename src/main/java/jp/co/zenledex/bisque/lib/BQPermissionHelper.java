/*
 * Lets native code check a runtime permission, request it, or ask whether to show a rationale for
 * it, one permission at a time, chosen by index in permissionArray. Each static entry point
 * forwards to a lazily created singleton whose activity must be set by initialize first. The
 * platform calls run on the UI thread through HandlerJava.m_instance.runOnUIThread, and the
 * answers return to native code on the GL thread. A request uses the index as its request code,
 * and onRequestPermissionsResult reports only results whose code matches the latest request.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class BQPermissionHelper {
    /**
     * The index of each entry is the id native code uses, so inserting or reordering entries
     * changes what existing indices mean. The 20 entries give valid indices 0 to 19; for example,
     * 2 is CAMERA.
     */
    public static String[] permissionArray = new String[] {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",

            "android.permission.CAMERA",

            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",

            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",

            "android.permission.RECORD_AUDIO",

            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",

            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",

            "android.permission.WRITE_EXTERNAL_STORAGE",
    };
    public static BQPermissionHelper instance;

    /**
     * Null until initialize runs; it is read inside the UI-thread runnables, not when a call is
     * made.
     */
    public Activity m_activity = null;

    public static BQPermissionHelper getInstance() {
        if(instance == null){
            instance = new BQPermissionHelper();
        }

        return instance;
    }

    public void initialize(Activity activity) {
        m_activity = activity;
    }

    /**
     * Holds the index of the latest request. It starts at 0, so before any request a result with
     * code 0 also matches.
     */
    public int m_currentRequestCode = 0;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == m_currentRequestCode) {
            // Only the first entry is checked, and empty grantResults count as denied.
            final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            HandlerJava.m_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativePermissionResult(granted);

                }
            });
        }

    }

    public static native void nativePermissionResult(boolean allowed);
    public static native void nativeShouldShowRequestPermissionRationale(boolean isPermitted);
    public static native void nativeCheckPermission(int status);

    private void checkPermissionInternal(final int permissionIdx) {
        // An invalid index throws here, on the caller's thread, before anything is posted to the
        // UI thread.
        final String permission = getPermissionStr(permissionIdx);

        HandlerJava.m_instance.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                    final int permit = ContextCompat.checkSelfPermission(m_activity, permission);
                    HandlerJava.m_instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Native code receives the raw checkSelfPermission value,
                            // PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
                            nativeCheckPermission(permit);
                        }
                    });
            }
        });
    }

    private void requestPermissionInternal(final int permissionIdx) {
        final String[] permissions = new String[1];
        permissions[0] = getPermissionStr(permissionIdx);

        // Recorded before the request is posted, so the matching result is recognized when it
        // arrives.
        m_currentRequestCode = permissionIdx;

        HandlerJava.m_instance.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(m_activity, permissions, permissionIdx);
            }
        });


    }

    private void shouldShowRequestPermissionRationaleInternal(final int permissionIdx) {
        final String permission = getPermissionStr(permissionIdx);

        HandlerJava.m_instance.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final boolean ret = ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission);
                HandlerJava.m_instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeShouldShowRequestPermissionRationale(ret);
                    }
                });
            }
        });
    }

    /**
     * Rejects indices outside the array with IllegalArgumentException. For example, 7 gives
     * ACCESS_COARSE_LOCATION, and 20 throws.
     */
    public static String getPermissionStr(int permissionIdx) {
        if (permissionIdx < 0 || permissionIdx >= permissionArray.length) {

            throw new IllegalArgumentException();
        }

        return permissionArray[permissionIdx];
    }

    public static void requestPermission(int permissionIdx) {
        getInstance().requestPermissionInternal(permissionIdx);
    }

    public static void shouldShowRequestPermissionRationale(int permissionIdx) {
        getInstance().shouldShowRequestPermissionRationaleInternal(permissionIdx);
    }

    public static void checkPermission(int permissionIdx) {
        getInstance().checkPermissionInternal(permissionIdx);
    }
}
