/*
 * Job that reloads stored data by calling GrowthyStorage.restoreAll, with its priority taken from
 * GrowthyOfflineJobPriority.RestoreJob. It needs no network and is never rerun after a throwable.
 */
package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

public class GrowthyOfflineRestoreJob extends GrowthyOfflineJob {

    public GrowthyStorage mStorage;

    public GrowthyOfflineRestoreJob(GrowthyStorage storage) {
        super(createJobParams(GrowthyOfflineJobPriority.RestoreJob));
        mStorage = storage;
    }

    private static Params createJobParams(int priority) {
        Params params = new Params(priority);
        // Restoring reads only local storage, so the job may run while the device is offline.
        params.setRequiresNetwork(false);
        return params;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        mStorage.restoreAll();
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    public void onCancel() {
    }
}
