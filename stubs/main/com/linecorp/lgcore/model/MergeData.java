package com.linecorp.lgcore.model;

import com.google.gson.GsonBuilder;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the LINE game core SDK (see LGCore): the answers of one merge request of the
 * auth adapter, by request key (getProfile, getFriends, getChannelFriends, getPresentMeta,
 * getPendingCount, error, txid).
 */
public final class MergeData {
    private final Map<String, Object> data;

    public MergeData(Map<String, Object> data) {
        this.data = data;
    }

    public Object get(String key) {
        return data.get(key);
    }

    /** The friends who play this game; null when the merge did not ask for them. */
    public InnerFriendsList gameFriends() {
        Object friends = data.get("getChannelFriends");
        return friends instanceof InnerFriendsList ? (InnerFriendsList) friends : null;
    }

    @SuppressWarnings("unchecked")
    public List<InnerPresentMeta<Map<String, String>>> presentMeta() {
        Object meta = data.get("getPresentMeta");
        return meta instanceof List ? (List<InnerPresentMeta<Map<String, String>>>) meta : null;
    }

    /** The whole merge as JSON. */
    @Override
    public String toString() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(data);
    }
}
