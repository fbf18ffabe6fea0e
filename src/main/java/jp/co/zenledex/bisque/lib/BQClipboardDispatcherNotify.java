/*
 * Static bridge that runs clipboard work on the thread of a Handler. setDispatcher must be called
 * first to store the dispatcher and handler. Reads block the caller until the posted task finishes
 * or the wait ends, and writes are posted without waiting.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQClipboardDispatcherNotify
{
    public static final int MAX_INVOKE_WAIT_TIME = 1000;

    public static BQClipboardDispatcher dispatcher = null;
    public static Handler handler = null;
    public static String clipBoardText = null;

    /**
     * The result travels through the shared static clipBoardText, which is reset to null first; if
     * invokeAndWait returns false within MAX_INVOKE_WAIT_TIME the value is cleared again, so a
     * timed-out read yields null.
     */
    public static String getStringFromClipboard() {
        clipBoardText = null;
        AwaitInvoker invoker = new AwaitInvoker();
        Runnable task = new Runnable() {
            public void run() {
                clipBoardText = dispatcher.getStringFromClipboard();
            }
        };
        if (!invoker.invokeAndWait(handler, task, MAX_INVOKE_WAIT_TIME)) {
            clipBoardText = null;
        }

        return clipBoardText;
    }

    public static void setDispatcher(BQClipboardDispatcher _dispatcher, Handler _handler) {
        dispatcher = _dispatcher;
        handler = _handler;
    }

    /**
     * Returns at once; the dispatcher writes the text later, on the handler's thread.
     */
    public static void setStringToClipboard(final String _string) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatcher.setStringToClipboard(_string);
            }
        });
    }
}
