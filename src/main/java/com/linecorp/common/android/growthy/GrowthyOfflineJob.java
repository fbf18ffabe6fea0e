package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public abstract class GrowthyOfflineJob extends Job {
    public GrowthyOfflineJob(Params params) {
        super(withOfflineGroup(params));
    }

    /**
     * Every offline job gets the group "offline_io_job" before Job's constructor receives params.
     */
    private static Params withOfflineGroup(Params params) {
        params.setGroupId("offline_io_job");
        return params;
    }
}
