package com.linecorp.lgcore.model;

/**
 * Part of the stand-in for the LINE game core SDK (see LGCore): what a user default info request asks
 * for: the user's profile (profile 1), a page of game friends, the present metadata of a content id.
 */
public final class LGUserDefaultInfoModel {
    public final String txid;
    public final int start;
    public final int display;
    public final int profile;
    public final String contentId;
    public final String verifyToken;

    private LGUserDefaultInfoModel(String txid, int start, int display, int profile, String contentId, String verifyToken) {
        this.txid = txid;
        this.start = start;
        this.display = display;
        this.profile = profile;
        this.contentId = contentId;
        this.verifyToken = verifyToken;
    }

    public static LGUserDefaultInfoModel create(String txid, int start, int display, int profile, String contentId, String verifyToken) {
        return new LGUserDefaultInfoModel(txid, start, display, profile, contentId, verifyToken);
    }
}
