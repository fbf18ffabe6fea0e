package com.linecorp.game.authadapter.android.constant;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public class AuthAdapterConstants {

    /**
     * Request name to path; the merge answer is keyed by path, so the core looks the name up again
     * through inverse(). Paths start with a slash and are put after the server URL as they are.
     */
    public static final BiMap<String, String> apiPath = HashBiMap.create();

    static {
        apiPath.put("verify", "/Auth/1.0/verify");
        apiPath.put("merge", "/Auth/1.0/merge");
        apiPath.put("getScore", "/Ranking/rankingv2/getScore");
        apiPath.put("getScores", "/Ranking/rankingv2/getScores");
        apiPath.put("getPrevScores", "/Ranking/rankingv2/getPrevScores");
        apiPath.put("getRankingMeta", "/Ranking/rankingv2/getMetaInfo");
        apiPath.put("getProfile", "/Line/1.0/profile");
        apiPath.put("getFriends", "/Line/1.0/friends");
        apiPath.put("getChannelFriends", "/Line/1.0/friends/channel");
        apiPath.put("getPresentMeta", "/Present/1.0/metadata/");
        apiPath.put("getPendingCount", "/Present/1.0/pending/count");
    }

    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;
    public static final Long ERROR_INVALID_PARAMETER = 131088L;
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L;
    public static final Long ERROR_INVALID_LOGGED_STATE = 131092L;

    public static final String getVersion() {
        return "1.1.2.30";
    }
}
