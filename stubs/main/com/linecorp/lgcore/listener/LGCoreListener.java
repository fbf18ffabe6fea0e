package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.model.LGLoginData;

import org.json.JSONObject;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the game's listener for its events. */
public interface LGCoreListener {
    void onInAppBillingResult(int result, int mode, JSONObject errMsg, JSONObject purchaseInfo);

    void onGameStart(int result, int mode, LGLoginData data);

    void onGamePause(int errCode, int termCode, JSONObject errMsg, JSONObject termMsg);

    void onGameExit(int errCode, int termCode, JSONObject errMsg, JSONObject runtimeData);

    void onGameResume(int errCode, int termCode, JSONObject errMsg, JSONObject termMsg);

    void onGameRestart(int errCode, int termCode, JSONObject errMsg, JSONObject termMsg);

    void onNoticeResult(int errCode, int termCode, JSONObject errMsg, JSONObject termMsg);
}
