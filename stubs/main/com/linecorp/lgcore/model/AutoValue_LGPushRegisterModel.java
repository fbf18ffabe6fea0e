package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the push registration id to register. */
public final class AutoValue_LGPushRegisterModel extends LGPushRegisterModel {
    private final String registrationId;

    public AutoValue_LGPushRegisterModel(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public String registrationId() {
        return registrationId;
    }
}
