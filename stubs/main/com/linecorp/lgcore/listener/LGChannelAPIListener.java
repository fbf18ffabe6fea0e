package com.linecorp.lgcore.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the game's listener for social answers. */
public interface LGChannelAPIListener {
    void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile profile);

    void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users friendsList);

    void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users friendsList);

    void onSendMessageAsyncComplete(int status, String statusMessage);

    void onGetProfilesAsyncComplete(int status, String statusMessage, Users friendsList);
}
