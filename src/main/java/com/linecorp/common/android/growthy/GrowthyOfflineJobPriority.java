package com.linecorp.common.android.growthy;

/**
 * offline job priority.
 *
 */
public final class GrowthyOfflineJobPriority {
    /**
     * Each value is passed to Params by that job's createParams. FlushStorageJob has the lowest value,
     * SerializationJob the highest.
     */
    static public final int FlushStorageJob = 100;
    static public final int ExpirationJob = 500;
    static public final int RestoreJob = 900;
    static public final int SerializationJob = 1000;
}
