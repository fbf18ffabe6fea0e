package com.linecorp.common.android.growthy;

import c.f.a.a.j;

/**
 * Reads back all stored data through GrowthyStorage.restoreAll. Nothing happens on add or cancel.
 */
public class GrowthyOfflineRestoreJob extends GrowthyOfflineJob {

    public GrowthyStorage mStorage;

    public GrowthyOfflineRestoreJob(GrowthyStorage storage) {
        super(createJobParams(900));
        mStorage = storage;
    }

    private static j createJobParams(int priority) {
        j params = new j(priority);
        params.a = false;
        return params;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        mStorage.restoreAll();
    }

    /**
     * Returns false for every throwable, so no retry is requested.
     */
    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    public void onCancel() {
    }
}
