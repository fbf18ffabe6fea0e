package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): a page of friends asked for. */
public final class AutoValue_LGGetFriendsRequestModel extends LGGetFriendsRequestModel {
    private final int start;
    private final int display;

    public AutoValue_LGGetFriendsRequestModel(int start, int display) {
        this.start = start;
        this.display = display;
    }

    @Override
    public int start() {
        return start;
    }

    @Override
    public int display() {
        return display;
    }
}
