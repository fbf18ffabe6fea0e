package common.text.build.log;

import com.linecorp.game.commons.android.Log;

/**
 * Debug logging of a message followed by an object or a text.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void logObject(String message, Object value, String tag) {
        Log.d(tag, message + value);
    }

    public static void logText(String message, String text, String tag) {
        Log.d(tag, message + text);
    }
}
