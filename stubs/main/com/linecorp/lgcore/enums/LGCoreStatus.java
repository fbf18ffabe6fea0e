package com.linecorp.lgcore.enums;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the status codes its answers carry. */
public enum LGCoreStatus {
    STAT_SUCCESS(0),
    STAT_FAILURE(1),
    STAT_CANCEL(2),
    STAT_MOVE_TASK_TO_BACK(3);

    private final int code;

    LGCoreStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
