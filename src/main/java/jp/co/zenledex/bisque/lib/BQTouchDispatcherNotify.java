package jp.co.zenledex.bisque.lib;

import android.os.Handler;

/**
 * @class BQTouchDispatcherNotify
 * BQTouchDispatcherNotify distributes the message for BQTouchDispatcher to the UI-thread from web thread.
 */
public class BQTouchDispatcherNotify {
    /**
     * Method that notifies a BQTouchDispatcher object the one.
     * @param dispatcher BQTouchDispatcher-protocol inhering object.
     * @param handler Handler for UI-thread to use Handler.post method.
     */
    public static void setDispatcher(BQTouchDispatcher dispatcher, Handler handler) {
        BQTouchDispatcherNotify.dispatcher = dispatcher;
        BQTouchDispatcherNotify.handler = handler;
    }


    /**
     * Method that changes a touch event dispatch state in a UI-thread from a web thread. 
     */
    public static void setUserInteractionEnabled(final boolean _b, final int _tag) {
        // The dispatcher is read when the Runnable runs on the handler's thread, so a dispatcher
        // replaced after posting receives this call.
        handler.post(new Runnable() {
            public void run() {
                dispatcher.setUserInteractionEnabled(_b, _tag);
            }
        });
    }

    public static BQTouchDispatcher dispatcher;
    public static Handler handler;
}
