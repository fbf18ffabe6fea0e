/*
 * Hands a native value to the UI thread: invoke fetches the activity from BQJNIHelper and posts a
 * Runnable there that passes the long back to the native callbackMethod.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.util.Log;

public class BQArtilleryJava
{
    /**
     * Returns true as soon as the task is posted, before callbackMethod has run; returns false,
     * scheduling nothing, when no activity is available.
     */
    public boolean invoke(final long _Klass)
    {
        Activity activity = BQJNIHelper.getActivity();
        if (activity == null) {
            Log.e("BQArtilleryJava", "NOT initialized!!!");
            return false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackMethod(_Klass);
            }
        });

        return true;
    }

    native private boolean callbackMethod(long _Klass);
}
