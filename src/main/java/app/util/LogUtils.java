package app.util;

import com.linecorp.game.commons.android.Log;

/**
 * Logs a message followed by a value at debug level.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String message, Object value, String tag) {
        Log.d(tag, message + value);
    }
}
