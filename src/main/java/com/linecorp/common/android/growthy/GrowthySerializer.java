/*
 * Turns one index into a tab-separated line of event name, timestamp and body JSON, then passes
 * that line with the key to Encrypt.getEncrypt and returns the result. The manager builds it with
 * the app id as the key.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.game.commons.android.Log;

public class GrowthySerializer {

    public static final String TAG = GrowthySerializer.class.getName();

    public String mKey;

    public GrowthySerializer(String key) {

        mKey = key;
    }

    public String serialize(GrowthyOfflineIndex index) {

        Log.d(TAG, "serialize");

        StringBuilder builder = new StringBuilder();
        // For example, a heartbeat index with timestamp 1000 gives the line "heartbeat\t1000\t{}"
        // before encoding.
        builder.append(index.eventName);
        builder.append('\t');
        builder.append(index.timestamp);
        builder.append('\t');
        builder.append(index.body.toString());

        Log.d(TAG, "payload:\n" + builder.toString());

        return Encrypt.getEncrypt(mKey, builder.toString());
    }
}
