package jp.co.zenledex.bisque.lib;

import android.os.Handler;

/**
 * Holds one dispatcher and handler for all callers. setDispatcher must run before setDeviceSleep,
 * or the post has no handler to use.
 */
public class BQSleepSettingDispatcherNotify {
    /**
     * Method that notifies a BQSleepSettingDispatcher object the one.
     * @param dispatcher BQSleepSettingDispatcher-protocol inhering object.
     * @param handler Handler for the run in UI thread.
     */
    public static void setDispatcher(BQSleepSettingDispatcher dispatcher, Handler handler) {
        BQSleepSettingDispatcherNotify.dispatcher = dispatcher;
        BQSleepSettingDispatcherNotify.handler = handler;
    }
    /**
     * Method that sets the device sleep state in the UI thread.
     */
    public static void setDeviceSleep(final boolean _set) {
        // The Runnable reads the static dispatcher when it runs, not when it is posted, so a
        // dispatcher swapped in meanwhile receives the call.
        handler.post(new Runnable() {
            public void run() {
                dispatcher.setDeviceSleep(_set);
            }
        });
    }

    public static BQSleepSettingDispatcher dispatcher;
    public static Handler handler;
}
