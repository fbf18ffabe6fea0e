package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the push registration id to register. */
public abstract class LGPushRegisterModel {
    public abstract String registrationId();
}
