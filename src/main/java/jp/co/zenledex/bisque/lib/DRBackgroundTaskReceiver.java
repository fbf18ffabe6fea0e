/*
 * Reacts to a background-task broadcast: when the action matches and the status extra marks the
 * task finished, the UUID extra is passed to native code through DRBackgroundTaskHelper.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Class that receives an intent broadcast.
*/
 
public class DRBackgroundTaskReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
         
        if (!action.equals("jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK")) {
            return;
        }
        final String uuid = intent.getStringExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.UUID");
        final String status = intent.getStringExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.STATUS");
        
        // A missing status extra, or any status other than finish, ends with no callback; the UUID
        // is passed as read, even if null.
        if (status != null) {
            if (status.equals("jp.co.zenledex.bisque.lib.drbackgroundtask.status.FINISH")) {
                DRBackgroundTaskHelper.nativeCallbackFuncForFinish(uuid);
            }
        }
    }
}
