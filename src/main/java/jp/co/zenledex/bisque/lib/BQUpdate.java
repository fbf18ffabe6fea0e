package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Class that updates.
 */
public class BQUpdate implements BQUpdateDispatcher {
    // result value for check update
    public static final int BQUPDATE_CHECKUPDATE_YES = 0;
    public static final int BQUPDATE_CHECKUPDATE_NO = 1;
    public static final int BQUPDATE_CHECKUPDATE_ERROR = 2;    

    /**
     * Constructor
     * @param context [Context] Context on which this method is executed.
     */
    public BQUpdate(Context context) {
        // The context must be an Activity. Any other Context throws ClassCastException here.
        parent = (Activity)context;
    }
    /**
     * Method that checks if updatable.
     * @param bqnotify notification of check update.
     * @param android_latestversion [android] Latest versionCode available in the update information.
     * @param android_update_uri [android] URL of the released market or the update file distribution site.
     */
    public void checkUpdate(boolean bqnotify, int android_latestversion, final String android_update_uri) {
        // Stored before the package lookup, so it is kept even when the lookup fails.
        latestVersionCode = android_latestversion;

        PackageManager pm = parent.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(parent.getPackageName(), PackageManager.GET_ACTIVITIES);
            packageName   = pInfo.packageName;
            versionCode   = pInfo.versionCode;
            versionName   = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On error, terminate.
            e.printStackTrace();
            // On lookup failure the native side gets ERROR, and packageName and versionCode keep
            // their previous values.
            nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_ERROR);
            return;
        }

        // Handling of incorrect latestVersion.
        if (latestVersionCode == -1) {
            // A value of -1 (unknown) is an error: no update is reported and no dialog is shown.
            nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_ERROR);
            return;
        }

        // Display a dialog on update.
        if (versionCode < latestVersionCode) {
            // The result reaches the native side before the dialog and whether or not bqnotify is
            // set. The dialog's outcome is never reported.
            nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_YES);
            if (bqnotify == true) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                builder.setTitle(R.string.jp_co_zenledex_bqupdate_dialog_title);
                builder.setMessage(R.string.jp_co_zenledex_bqupdate_dialog_message);
                builder.setPositiveButton(R.string.jp_co_zenledex_common_label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            execUpdate(android_update_uri);
                        }
                    });
                // Not cancelable, so back or an outside tap cannot dismiss it. OK is the only way
                // out, and it launches the update.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {

            nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_NO);
        }
    }

    /**
     * Method that launches the distribution site like market.
     * @param android_update_uri [android] URL of the released market or the update file distribution site.
     */
    public void execUpdate(String android_update_uri) {
    	
        // Needs an app that can view this URI. Otherwise startActivity throws
        // ActivityNotFoundException, which is not caught here.
        Uri distributionSiteUri = Uri.parse(android_update_uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, distributionSiteUri);
        parent.startActivity(intent);
    }
    /**
     * Method that launches the review site like market.
     * @param android_review_uri [android] URL of the released market or the Review file distribution site.
     */
    public void execReview(String android_review_uri) {
        Uri distributionSiteUri = Uri.parse(android_review_uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, distributionSiteUri);
        parent.startActivity(intent);
    }

    // Native method that receives a result of check update.
    public native static void nativeCallbackFuncForCheckUpdate(int result);

    public Activity parent;
    // Member for Package Information.
    public String packageName = "";
    public int    latestVersionCode = 0;
    public int    versionCode = 0;
    public String versionName = "";
}
