package outlined.strings.common.util;

import com.linecorp.game.commons.android.Log;

/**
 * Logs two strings joined together at debug level.
 */
public final class OutlinedStrings {
    private OutlinedStrings() {
    }

    public static void logConcatenated(String first, String second, String tag) {
        Log.d(tag, first + second);
    }
}
