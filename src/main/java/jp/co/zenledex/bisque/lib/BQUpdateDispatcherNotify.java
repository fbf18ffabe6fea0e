package jp.co.zenledex.bisque.lib;

import android.os.Handler;

/**
 * Holds one dispatcher and handler for all callers. setDispatcher must run before any of the three
 * calls below.
 */
public class BQUpdateDispatcherNotify {
    /**
     * Method that notifies a BQUpdateDispatcher object the one.
     * @param dispatcher BQUpdateDispatcher-protocol inhering object.
     * @param handler Handler for the run in UI thread.
     */

    public static void setDispatcher(BQUpdateDispatcher dispatcher, Handler handler) {
        BQUpdateDispatcherNotify.dispatcher = dispatcher;
        BQUpdateDispatcherNotify.handler = handler;
    }
    /**
     * Method that checks if updatable.
     * @param bqnotify notification of check update.
     * @param android_latestversion [android] Latest versionCode available in the update information.
     * @param android_update_uri [android] URL of the released market or the update file distribution site.
     */

    public static void checkUpdate(final boolean _bqnotify, final int _android_latestversion, final String _android_update_uri) {
        // Arguments are captured as finals, and the call runs later on the handler's thread.
        // Results come back through the native callback, not through this method.
        handler.post(new Runnable() {
            public void run() {
                dispatcher.checkUpdate(_bqnotify, _android_latestversion, _android_update_uri);
            }
        });
    }
    /**
     * Method that launches the distribution site like market.
     * @param android_update_uri [android] URL of the released market or the update file distribution site.
     */

    public static void execUpdate(final String _android_update_uri) {
        // Posted like checkUpdate. The dispatcher is read when the Runnable runs, not at the time
        // of posting.
        handler.post(new Runnable() {
            public void run() {
                dispatcher.execUpdate(_android_update_uri);
            }
        });
    }
    /**
     * Method that launches the review site like market.
     * @param android_review_uri [android] URL of the released market or the Review file distribution site.
     */

    public static void execReview(final String _android_review_uri) {
        // Posted like checkUpdate. The caller gets no sign of whether a viewer was launched.
        handler.post(new Runnable() {
            public void run() {
                dispatcher.execReview(_android_review_uri);
            }
        });
    }

    public static BQUpdateDispatcher dispatcher;
    public static Handler handler;
}
