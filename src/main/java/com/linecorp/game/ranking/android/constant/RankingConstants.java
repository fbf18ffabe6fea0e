package com.linecorp.game.ranking.android.constant;

import java.util.HashMap;
import java.util.Map;

public class RankingConstants {
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";

    /**
     * LGApp platform token
     */
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";
    public static final String HTTP_LGAPP_USER_TOKEN_KEY = "X-LGAPP-UserToken";
    /**
     * 사용자의 언어 정보.
     */
    public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";
    public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";

    /**
     * 랭킹 api URL에 붙는 path들
     */
    public static final Map<String, String> apiPath = new HashMap<>();

    /**
     * 현재 랭킹 유저 정보의 preference 키 이름
     */
    public static final String PREF_RANKING_NAME_KEY = "currentRankingUser";

    public static final String RANKING_FACTOR_KEY = "factor";

    public static final int RANKING_DEFAULT_CACHE_INTERVAL = 30;
    public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";
    static {
        apiPath.put("setScore", "Ranking/rankingv2/putScore");
        apiPath.put("getScore", "Ranking/rankingv2/getScore");
        apiPath.put("getRankingMetaInfo", "Ranking/rankingv2/getMetaInfo");
        apiPath.put("getSortedScoresData", "Ranking/rankingv2/getScores");
        apiPath.put("getPrevSortedScoresData", "Ranking/rankingv2/getPrevScores");
    }

    /**
     * 10 * 1000 = 10000; the L suffix makes the product a long before boxing to Long.
     */
    public static final Long DEFAULT_SERVER_TIMEOUT = 10 * 1000L;

    /*
     * Server Response Code
     */
    public static final Long HTTP_OK = 200L;
    /**
     * 네트워크가 연결되지 않았을 경우의 에러 코드
     */
    public static final Long ERROR_NETWORK_UNREACHABLE = 6000L;
    public static final Long ERROR_CLIENT_INTERNAL = 6001L;   //클라이언트 내부 오류

    /**
     * 빈 응답이 왔을 경우 사용하는 내부 코드
     */
    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;

    /**
     * (공통) 입력 파라메터 오류
     */
    public static final Long ERROR_INVALID_PARAMETER = 131088L;

    /**
     * (공통) 서버에서 전달된 데이타가 비어있음
     */
    public static final Long ERROR_RECEIVED_EMPTY_RANKING_DATA = 131089L;

    /**
     * 알수 없는 유저 아이디 등 랭킹 데이타가 조회되었지만 유효하지 않은 경우
     */
    public static final Long ERROR_INVALID_RANKING_DATA_OR_PROFILE_DATA = 131090L;

    public static final Long ERROR_EMPTY_CACHE_DATA = 131091L;

    /**
     * (공통) response에 지정된 필드가 없음
     */
    public static final Long RESPONSE_DONT_CONTAIN_DATA_FIELD = 0x1FFFFFFFL;

    public static final String getVersion() {
        return "1.1.2.30";
    }
}
