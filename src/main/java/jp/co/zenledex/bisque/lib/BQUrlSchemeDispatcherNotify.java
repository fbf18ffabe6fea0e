package jp.co.zenledex.bisque.lib;

import android.os.Handler;

/**
 * Class to notify UrlSceme of a URl.
 */
public class BQUrlSchemeDispatcherNotify {
    /**
     * Method that notifies the BQUrlSchemeDispatcher object of an object.
     * @param dispatcher [BQUrlSchemeDispatcher] Instance of
     * BQUrlSchemeDispatcher class for an implementation of a method existing
     * for activity.
     * @param handler [Handler] Class to run in UI thread
     */
    public static void setDispatcher(BQUrlSchemeDispatcher dispatcher, Handler handler) {
        // Holds one dispatcher and handler for all callers. Both must be set before either call
        // below.
        BQUrlSchemeDispatcherNotify.dispatcher = dispatcher;
        BQUrlSchemeDispatcherNotify.handler = handler;
    }

    /**
     * Method that launches a site like sns market through web thread.
     * @param _string [String] An URl of the site like sns market which will be
     * launched.
     */
    public static void execUrlScheme(final String _string) {
        // Runs on the handler's thread. The dispatcher is read there when the Runnable runs, so a
        // replacement set after posting receives the call.
        handler.post(new Runnable() {
            public void run() {
                dispatcher.execUrlScheme(_string);
            }
        });
    }

    /**
     * Method that launches the application settings site from application
     * menu through web thread.
     */
    public static void execOpenApplicationDetailsSettings() {
        // Posted like execUrlScheme. No result is returned to the caller on the web thread.
        handler.post(new Runnable() {
            public void run() {
                dispatcher.execOpenApplicationDetailsSettings();
            }
        });
    }

    public static BQUrlSchemeDispatcher dispatcher;
    public static Handler handler;

}
