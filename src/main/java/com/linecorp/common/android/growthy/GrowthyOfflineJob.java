package com.linecorp.common.android.growthy;

import c.f.a.a.c_2;
import c.f.a.a.j;

public abstract class GrowthyOfflineJob extends c_2 {
    public GrowthyOfflineJob(j params) {
        super(withOfflineGroup(params));
    }

    /**
     * Every offline job gets b = "offline_io_job" before c_2's constructor receives params.
     */
    private static j withOfflineGroup(j params) {
        params.b = "offline_io_job";
        return params;
    }
}
