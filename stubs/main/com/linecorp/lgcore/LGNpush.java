package com.linecorp.lgcore;

import com.navercorp.npush.fcm.FcmInstanceHelper;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the push registration of this device. */
public final class LGNpush {
    private LGNpush() {
    }

    /** The FCM registration id stored for the app, or null before FCM registered it. */
    public static String getNPushDeviceId() {
        return FcmInstanceHelper.getFcmRegistrationId(LGCore.context);
    }
}
