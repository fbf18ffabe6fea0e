package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

/**
 * it expires files in storage.
 * Files on storage have expiration date.
 *
 */
public class GrowthyOfflineExpirationJob extends GrowthyOfflineJob {
    public GrowthyStorage mStorage;

    /**
     * Runs only mStorage.expire(). A throw from it is not retried, because shouldReRunOnThrowable
     * returns false.
     */
    public GrowthyOfflineExpirationJob(GrowthyStorage storage) {
        super(createParams());

        mStorage = storage;
    }

    private static Params createParams() {
        Params params = new Params(GrowthyOfflineJobPriority.ExpirationJob);
        params.setRequiresNetwork(false);
        return params;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRun() {
        // expire the files which are out of expiration.
        mStorage.expire();
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable t) {
        return false;
    }
}
