package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.type.PresentType;

/**
 * Has the same fields and JSON as GrowthyPresentEvent; only the class separates received presents
 * from sent ones.
 */
public final class GrowthyPresentReceivedEvent extends GrowthyPresentEvent {

    /**
     * Constructor
     *
     * @param senderUserId the user id of sender of present.
     * @param receiverUserId the user id of receiver of present.
     * @param type Present type.
     * @param content Contents of present.
     * @param tag Tag of present.
     */
    public GrowthyPresentReceivedEvent(String senderUserId, String receiverUserId, PresentType type, String content, String tag) {
        super(senderUserId, receiverUserId, type, content, tag);
    }
}
