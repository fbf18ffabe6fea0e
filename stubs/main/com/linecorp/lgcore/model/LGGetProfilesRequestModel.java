package com.linecorp.lgcore.model;

import java.util.List;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the users whose profiles are asked for. */
public abstract class LGGetProfilesRequestModel {
    public abstract List<String> mids();
}
