/*
 * Holds the intent actions, extra keys and failure kinds that FcmInstanceHelper and FcmService use
 * when handing work to FcmBaseIntentService. Registration outcomes travel under
 * INTENT_FROM_FCM_REGISTRATION_CALLBACK with the registration extras, while incoming messages
 * travel under INTENT_FROM_FCM_MESSAGE with EXTRA_BUNDLE.
 */
package com.navercorp.npush.fcm;

public class FcmConstants {
    public static final String TAG = "NPUSH_FCM";

    // Broadcast actions
    public static final String INTENT_FROM_FCM_MESSAGE = "com.navercorp.npush.fcm.intent.RECEIVE";
    public static final String INTENT_FROM_FCM_REGISTRATION_CALLBACK = "com.navercorp.npush.fcm.intent.REGISTRATION";

    // Extras in the registration callback intents.
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_REGISTRATION_FAIL = "fail";
    public static final String EXTRA_EXCEPTION_MESSAGE = "exception";
    public static final String EXTRA_FAIL_TYPE = "type";

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_BUNDLE = "fcm_bundle";

    /**
     * The value goes into EXTRA_FAIL_TYPE: REGISTER (0) when fetching a token fails, UNREGISTER
     * (1) when deleting one fails.
     */
    public enum FailType {
        DEFAULT(-1)
        , REGISTER(0)
        , UNREGISTER(1);

        public final int value;

        private FailType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
