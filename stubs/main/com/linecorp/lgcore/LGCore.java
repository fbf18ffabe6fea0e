/*
 * Every login path ends in the guest login, lifecycle events such as pause, resume, exit and
 * notices are answered at once from within the call, and the friend and profile calls are served
 * from merge requests to the game server rather than from LINE's own social service.
 */
package com.linecorp.lgcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthModule;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.cache.android.CacheManagerModule;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.UUIDManager;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.present.android.core.PresentModule;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;
import com.linecorp.game.pushadapter.android.core.PushModule;
import com.linecorp.game.ranking.android.core.RankingModule;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.navercorp.npush.fcm.FcmInstanceHelper;

import dagger.ObjectGraph;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the LINE game core SDK (com.linecorp.lgcore), which can't be had here: the sign-in,
 * billing and social platform that owns the SDK parts bundled with the game. It reads the servers'
 * addresses from the settings asset lgcore.properties, builds the Dagger graph of those parts and
 * hands its calls on to them: guest login to GuestLoginCore, the stored login, verify and merges to
 * AuthAdapterCore, push registration to FcmInstanceHelper and PushAdapterCore. LINE's own sign-in
 * answers as a user who cancelled, billing answers unpaid, messages are not delivered anywhere.
 */
public final class LGCore implements LGCoreAPI {
    public static final String TAG = "LGCore";
    public static final String SETTINGS = "lgcore.properties";

    static Context context;

    private final Activity activity;
    private final String appId;
    private final int timeout;
    private final LGCoreListener listener;
    private final Properties settings = new Properties();
    private final String countryCode = Locale.getDefault().getCountry();
    private String languageCode = Locale.getDefault().getLanguage();
    private final AuthAdapterCore auth;
    private final PushAdapterCore push;
    private boolean started;

    private LGCore(Activity activity, String appId, int timeout, String senderId, LGCoreListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.timeout = timeout;
        this.listener = listener;
        context = activity.getApplicationContext();
        try (InputStream in = activity.getAssets().open(SETTINGS)) {
            settings.load(in);
        } catch (IOException e) {
            Log.e(TAG, "no settings " + SETTINGS + ": " + e);
        }
        String game = settings.getProperty("GAMESERVER_ADDRESS", "");
        ObjectGraph graph = ObjectGraph.create(
                new AuthModule(game, timeout, timeout, context, appId, countryCode, languageCode),
                // No user has logged in yet when the graph is built: ranking calls take the game token.
                new RankingModule(game, timeout, timeout, "", "", appId, countryCode, languageCode),
                new PresentModule(game, timeout, timeout, appId, countryCode, languageCode),
                new PushModule(game, timeout, context),
                new CacheManagerModule(context));
        auth = graph.get(AuthAdapterCore.class);
        push = graph.get(PushAdapterCore.class);
        FcmInstanceHelper.getFcmTokenInBackground(context, senderId);
    }

    /** The secret would sign LINE's own sign-in, which the stand-in does not have. */
    public static LGCoreAPI createInstance(Activity activity, String appId, int connectionTimeout, String senderId,
            String secret, LGCoreListener listener) {
        return new LGCore(activity, appId, connectionTimeout, senderId, listener);
    }

    // ---- login

    @Override
    public void login(Activity activity) {
        // The activity is ignored and no login screen is shown: this call and loginWithoutView
        // take the same guest path.
        guestLogin();
    }

    @Override
    public void loginWithoutView(Activity activity, boolean addFriendAuthFlag) {
        // Both the activity and addFriendAuthFlag are ignored, so no friend permission is asked
        // for.
        guestLogin();
    }

    private void guestLogin() {
        String url = settings.getProperty("GUESTAUTHSERVER_ADDRESS", "");
        GuestLoginCore.createInstance(context, appId, url, timeout, "NONE");
        GuestLoginCore.getInstance().setGuestLoginAuthListenerInstance(new GuestLoginAuthListener() {
            @Override
            public void onAuthAsyncComplete(int status, String message, GuestAuth guest) {
                if (status != 0 || guest == null) {
                    Log.e(TAG, "guest login failed: " + status + " " + message);
                    gameStart(status, LGCoreStatus.STAT_FAILURE, "", "", "");
                    return;
                }
                auth.setAuthInfo(guest.getMid(), guest.getAccessToken(), guest.getRefreshToken(), new Date(guest.getExpiresDate()));
                // The kept game token was the previous login's: the next merge verifies first.
                auth.gameToken = "";
                started = true;
                gameStart(status, LGCoreStatus.STAT_SUCCESS, guest.getMid(), guest.getAccessToken(), auth.getEncryptVerifyInfo(appId));
            }
        });
        if (!GuestLoginCore.getInstance().executeGuestLoginAuth(url, UUIDManager.get(context))) {
            gameStart(-1, LGCoreStatus.STAT_FAILURE, "", "", "");
        }
    }

    /** Only guests log in here (LINE's own sign-in can't be had), so authType is false. */
    private void gameStart(int result, LGCoreStatus mode, String mid, String accessToken, String verifyToken) {
        String pkg = context.getPackageName();
        listener.onGameStart(result, mode.getCode(), new LGLoginData(false, accessToken, verifyToken,
                new Profile(mid, "", "", ""),
                new LGLoginData.AppInfo(appVersion(), "market://details?id=" + pkg, "https://play.google.com/store/apps/details?id=" + pkg),
                new LGLoginData.ServerAddress(settings)));
    }

    @Override
    public void leadLineLogin(Activity activity) {
        gameStart(LGCoreStatus.STAT_CANCEL.getCode(), LGCoreStatus.STAT_CANCEL, "", "", "");
    }

    @Override
    public void deleteAuthInfo(boolean isDeleteAuthInfo) {
        auth.resetStoredAuthInfo();
        if (isDeleteAuthInfo && GuestLoginCore.isInitialized()) {
            GuestLoginCore.getInstance().resetStoredData();
        }
    }

    // ---- game state

    @Override
    public void pause(Context context, boolean finishing) {
        // Both arguments are ignored, and the pause is always reported as a success with empty
        // JSON.
        listener.onGamePause(0, LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), new JSONObject());
    }

    /** After a login, a resume without a valid stored login restarts the game (it has to log in again). */
    @Override
    public void resume(Context context) {
        if (started && (auth.getAuthorizationState() == 0 || auth.getExpiresDate() < System.currentTimeMillis())) {
            started = false;
            listener.onGameRestart(0, LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), json("message", "login again"));
        } else {
            listener.onGameResume(0, LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), new JSONObject());
        }
    }

    @Override
    public void dispose() {
        listener.onGameExit(0, LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), new JSONObject());
    }

    @Override
    public void showNotice(boolean withDialog) {
        // The stand-in's platform has no notices to show.
        listener.onNoticeResult(0, LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), new JSONObject());
    }

    @Override
    public void showBoardWithTermId(LGLanBoardModel board) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(board.url())));
    }

    @Override
    public void setLANLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public LGCoreInfoModel getLGCoreInfo() {
        return new LGCoreInfoModel(appId, countryCode, languageCode, settings.getProperty("phase", ""),
                settings.getProperty("channelId", ""));
    }

    /** Reports a device that has an su binary in the system paths; a clean device gives nothing to report. */
    @Override
    public void detectRootingAndGameCheating() {
        // The only check is for an su binary at these three fixed paths; nothing looks for game
        // cheating.
        for (String su : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(su).exists()) {
                listener.onGameExit(LGCoreStatus.STAT_FAILURE.getCode(), LGCoreStatus.STAT_FAILURE.getCode(),
                        json("message", "rooted device: " + su), new JSONObject());
                return;
            }
        }
    }

    // ---- billing: there is no billing service, every purchase ends unpaid

    @Override
    public void doInAppPurchase(LGInAppBillingModel model) {
        listener.onInAppBillingResult(LGCoreStatus.STAT_FAILURE.getCode(), LGCoreStatus.STAT_FAILURE.getCode(),
                json("message", "not paid: no billing service"), model.toJson());
    }

    /** No billing screen is ever started, so no activity result belongs to billing. */
    @Override
    public void sendBillingResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public List<LGProductInfoModel> getProductsInfo(List<String> productIds) {
        List<LGProductInfoModel> products = new ArrayList<>();
        for (String id : productIds) {
            // Each model carries only its product id, since no store is asked for prices or
            // titles.
            products.add(new LGProductInfoModel(id));
        }
        return products;
    }

    // ---- auth adapter: verify, merges, push

    /** Hands on the game token that this verify gave, "" when it failed. */
    @Override
    public void doVerify(Callback<String> callback) {
        Optional<ParsedResponse<VerifyData>> out = auth.verify(UUIDManager.get(context), Predicates.<ParsedResponse<VerifyData>>alwaysTrue());
        callback.call(out.isPresent() && out.get().data().isPresent() ? Strings.nullToEmpty(out.get().data().get().getGameToken()) : "");
    }

    @Override
    public String getGameToken() {
        return auth.getGameToken();
    }

    /** Answers through the callback alone. */
    @Override
    public MergeData getAggregatedInfo(LGAggregateRequest request, Callback<MergeData> callback) {
        // The only part of the request read here is its verify flag: the friends page is always
        // start 1 with 20 entries, and the present metadata is always for "@all".
        callback.call(userInfo(LGTxid.get(), request.verify() ? auth.getEncryptVerifyInfo(appId) : null, true, 1, 20, "@all"));
        return null;
    }

    @Override
    public MergeData getUserDefaultInfo(LGUserDefaultInfoModel request, Callback<MergeData> callback) {
        MergeData data = userInfo(request.txid, request.verifyToken, request.profile == 1, request.start, request.display, request.contentId);
        callback.call(data);
        return data;
    }

    /** Verify (with a verify token), profile, a page of game friends, present metadata and pending count. */
    private MergeData userInfo(String txid, String verifyToken, boolean profile, int start, int display, String contentId) {
        Map<String, Object> requests = new HashMap<>();
        if (verifyToken != null) {
            ReqVerifyData verify = base(new ReqVerifyData(), txid);
            verify.setReqStr(verifyToken);
            requests.put("verify", verify);
        }
        if (profile) {
            requests.put("getProfile", auth.getAccessToken());
        }
        requests.put("getChannelFriends", friends(start, display));
        ReqPresentMeta meta = base(new ReqPresentMeta(), txid);
        meta.contentId = contentId;
        requests.put("getPresentMeta", meta);
        requests.put("getPendingCount", base(new ReqBase(), txid));
        return merge(txid, requests);
    }

    private <R extends ReqBase> R base(R req, String txid) {
        req.setTxid(txid);
        req.setAppId(appId);
        req.setCountryCode(countryCode);
        req.setAcceptLanguage(languageCode);
        return req;
    }

    private ReqGetFriends friends(int start, int display) {
        ReqGetFriends req = new ReqGetFriends();
        req.start = start;
        req.display = display;
        return req;
    }

    /** One merge; verifies first when there is no game token yet. */
    private MergeData merge(String txid, Map<String, Object> requests) {
        if (TextUtils.isEmpty(auth.getGameToken()) && !requests.containsKey("verify")) {
            ReqVerifyData verify = base(new ReqVerifyData(), txid);
            verify.setReqStr(auth.getEncryptVerifyInfo(appId));
            requests.put("verify", verify);
        }
        Optional<ParsedResponse<Map<String, Object>>> out = auth.getMergeData(txid, UUIDManager.get(context), requests,
                Predicates.<ParsedResponse<Map<String, Object>>>alwaysTrue());
        return new MergeData(out.isPresent() && out.get().data().isPresent()
                ? out.get().data().get() : new HashMap<String, Object>());
    }

    @Override
    public void setClientInfoToPush(LGPushRegisterModel model) {
        // The push type is always "gcm", whatever registration the model holds.
        push.registerClientInfo(LGTxid.get(), UUIDManager.get(context), appId, auth.getMID(), model.registrationId(),
                "gcm", languageCode, countryCode);
    }

    // ---- channel: friends and profiles from merges

    @Override
    public void getMyFriends(LGGetFriendsRequestModel request, LGChannelAPIListener listener) {
        MergeData data = friendsMerge("getFriends", request.start(), request.display());
        listener.onGetMyFriendsAsyncComplete(status(data), message(data), users(data.get("getFriends"), null));
    }

    @Override
    public void getMyGameFriends(LGGetFriendsRequestModel request, LGChannelAPIListener listener) {
        MergeData data = friendsMerge("getChannelFriends", request.start(), request.display());
        listener.onGetMyGameFriendsAsyncComplete(status(data), message(data), users(data.get("getChannelFriends"), null));
    }

    /** The profiles of the given users among the user and the first page of the user's friends. */
    @Override
    public void getProfiles(LGGetProfilesRequestModel request, LGChannelAPIListener listener) {
        String txid = LGTxid.get();
        Map<String, Object> requests = new HashMap<>();
        requests.put("getProfile", auth.getAccessToken());
        // A default friends request is sent, so the friends considered are only those the server
        // returns for that request.
        requests.put("getFriends", new ReqGetFriends());
        MergeData data = merge(txid, requests);
        Users users = users(data.get("getFriends"), request.mids());
        Object self = data.get("getProfile");
        if (self instanceof InnerProfile && request.mids().contains(((InnerProfile) self).mid())) {
            InnerProfile me = (InnerProfile) self;
            users.userList.add(0, new User(me.mid(), me.displayName(), me.pictureUrl()));
            users = new Users(users.userList.size(), users.userList.size(), 1, users.userList.size(), users.userList);
        }
        listener.onGetProfilesAsyncComplete(status(data), message(data), users);
    }

    private MergeData friendsMerge(String key, int start, int display) {
        Map<String, Object> requests = new HashMap<>();
        requests.put(key, friends(start, display));
        return merge(LGTxid.get(), requests);
    }

    /** The friends of a merge answer as Users; only those in mids when mids is given. */
    private static Users users(Object answer, List<String> mids) {
        InnerFriendsList list = answer instanceof InnerFriendsList ? (InnerFriendsList) answer : InnerFriendsList.createEmpty();
        List<User> users = new ArrayList<>();
        for (InnerProfile p : list.contacts()) {
            if (mids == null || mids.contains(p.mid())) {
                users.add(new User(p.mid(), p.displayName(), p.pictureUrl()));
            }
        }
        if (mids != null) {
            return new Users(users.size(), users.size(), 1, users.size(), users);
        }
        return new Users(list.count().intValue(), list.display().intValue(), list.start().intValue(), list.total().intValue(), users);
    }

    private static int status(MergeData data) {
        Object error = data.get("error");
        return error instanceof InnerResError ? ((InnerResError) error).code() : LGCoreStatus.STAT_FAILURE.getCode();
    }

    private static String message(MergeData data) {
        Object error = data.get("error");
        return error instanceof InnerResError ? ((InnerResError) error).msg() : "";
    }

    /** Messages are not delivered anywhere: the answer says whom the message was for. */
    @Override
    public void sendMessage(LGSendMessageModel message, LGChannelAPIListener listener) {
        if (message.toUserIds().isEmpty()) {
            listener.onSendMessageAsyncComplete(LGCoreStatus.STAT_FAILURE.getCode(), "no receivers");
        } else {
            // No receiver is checked: any non-empty list succeeds.
            listener.onSendMessageAsyncComplete(LGCoreStatus.STAT_SUCCESS.getCode(), "sent to " + TextUtils.join(",", message.toUserIds()));
        }
    }

    // ----

    private String appVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static JSONObject json(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
