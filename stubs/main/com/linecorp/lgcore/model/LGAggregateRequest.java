package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): what an aggregate info request asks for. */
public class LGAggregateRequest {
    private boolean verify;

    public LGAggregateRequest withVerify() {
        verify = true;
        return this;
    }

    public boolean verify() {
        return verify;
    }
}
