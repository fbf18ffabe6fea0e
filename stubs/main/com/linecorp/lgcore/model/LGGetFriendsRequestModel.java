package com.linecorp.lgcore.model;

/** Part of the stand-in for the LINE game core SDK (see LGCore): a page of friends asked for. */
public abstract class LGGetFriendsRequestModel {
    public abstract int start();

    public abstract int display();
}
