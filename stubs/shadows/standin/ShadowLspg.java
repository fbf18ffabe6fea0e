package standin;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.game.commons.android.Lspg;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

/**
 * Stand-in for Lspg's native library (line-game-commons-android), which can't be had: keys of its
 * own, made at random the first time each is asked for and kept in the app's private preferences,
 * so the same key id gives the same key for the life of the install. Not the library's keys.
 */
@Implements(Lspg.class)
public class ShadowLspg {
    private static final String PREFS = "standin.lspg";
    private static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Implementation
    protected static byte[] g16bk(String key) {
        return stored("16bk." + key, 16).getBytes();
    }

    @Implementation
    protected static byte[] gk(Context ctx, int keyId) {
        return stored("gk." + keyId, 16).getBytes();
    }

    @Implementation
    protected static String getKey() {
        return stored("key", 32);
    }

    @Implementation
    protected static byte[] getSeed() {
        return stored("seed", 8).getBytes();
    }

    /** Printable ASCII, so a key survives the String round trips its callers make. */
    private static synchronized String stored(String name, int length) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = prefs.getString(name, null);
        if (value == null) {
            StringBuilder sb = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
            }
            value = sb.toString();
            prefs.edit().putString(name, value).commit();
        }
        return value;
    }
}
