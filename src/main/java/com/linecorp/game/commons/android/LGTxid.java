package com.linecorp.game.commons.android;

import java.util.UUID;

/**
 * Transaction ids that tie a request to its response.
 */
public class LGTxid {
    /**
     * Returns a fresh random id on each call.
     */
    public static String get() {
        return UUID.randomUUID().toString();
    }
}
