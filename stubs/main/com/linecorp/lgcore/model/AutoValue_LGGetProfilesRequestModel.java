package com.linecorp.lgcore.model;

import java.util.List;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the users whose profiles are asked for. */
public final class AutoValue_LGGetProfilesRequestModel extends LGGetProfilesRequestModel {
    private final List<String> mids;

    public AutoValue_LGGetProfilesRequestModel(List<String> mids) {
        this.mids = mids;
    }

    @Override
    public List<String> mids() {
        return mids;
    }
}
