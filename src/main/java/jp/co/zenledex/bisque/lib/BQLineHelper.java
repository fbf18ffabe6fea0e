/*
 * Connects native game code to the LGCore SDK. Native code calls the static methods, which build
 * request models, often from JSON strings, and pass them to the one LGCoreAPI held by a lazily
 * created singleton. Results come back through two listener objects: lgCoreListener handles
 * billing, game start, pause, resume, restart, exit and notice events, and lgChannelAPIListener
 * handles friends, profiles and messages. Each listener callback posts a Runnable through
 * HandlerJava.m_instance.runOnGLThread, so the matching native method runs on the GL thread. Most
 * methods dereference lgCoreAPI without a null check, so initialize must have succeeded before
 * they are called. getUserDefaultInfo also needs the login data stored by a successful
 * onGameStart.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.content.Intent;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.commons.android.LGTxid;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGNpush;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.AutoValue_LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.AutoValue_LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.AutoValue_LGLanBoardModel;
import com.linecorp.lgcore.model.AutoValue_LGPushRegisterModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BQLineHelper {

	public static final String TAG = "BQLineHelper";

	/**
	 * Passed unchanged as the timeout argument of LGCore.createInstance in initInternal.
	 */
	public static final int connectionTimeout = 10000;


	/**
	 * Set on the first getInstance call; every static method reaches lgCoreAPI and the listeners
	 * through this one object.
	 */
	public static BQLineHelper self = null;

	/**
	 * Becomes true right after createInstance; it makes initInternal a no-op on later calls.
	 */
	public boolean mInitialized = false;

	// For line
	public LGCoreAPI lgCoreAPI = null;
	/**
	 * Null until onGameStart reports a success mode; getUserDefaultInfo reads verifyToken from it,
	 * so calling that method earlier fails.
	 */
	public LGLoginData lgLoginData = null;

	public boolean bShouldSccPaused = false;

	public static BQLineHelper getInstance() {
		if (self == null) {
			self = new BQLineHelper();
		}

		return self;
	}


	/**
	 * Creates the SDK instance once, with the current activity and lgCoreListener. Once
	 * initialized, a repeat call returns true at once and ignores its arguments, so a different
	 * appId or secret passed later has no effect.
	 */
	private boolean initInternal(String appId, String gcmSenderId, String appSecret) {
		if (mInitialized) {
			return true;
		}

		// lgCoreListener is an instance field, so it is already set by the time any method runs on
		// this object and is never null here.
		lgCoreAPI = LGCore.createInstance(BQJNIHelper.getActivity(), appId, connectionTimeout, gcmSenderId, appSecret, lgCoreListener);

		mInitialized = true;
		return true;
	}

	/**
	 * Does nothing, without any report, while BQJNIHelper is uninitialized, because createInstance
	 * needs its activity; isInitialize tells the caller whether setup took place.
	 */
	public static void initialize(String appId, String gcmSenderId, String appSecret) {
		if (!BQJNIHelper.isInitialized()) {
			// ERROR: JNIHelper is not initialized!
			return;
		}
		getInstance().initInternal(appId, gcmSenderId, appSecret);
	}

	public static boolean isInitialize() {
		return getInstance().mInitialized;
	}


	/**
	 * Every activity result is handed to the SDK as a billing result. The null check lets the
	 * activity forward results before initialize has run.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (getInstance().lgCoreAPI != null) {
			getInstance().lgCoreAPI.sendBillingResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The pause, resume and destroy forwarders do nothing until initialize has created lgCoreAPI.
	 */
	public static void onPause(Context context) {
		if (getInstance().lgCoreAPI != null) {
			getInstance().lgCoreAPI.pause(context, false);
		}
	}

	public static void onResume(Context context) {
		if (getInstance().lgCoreAPI != null) {
			getInstance().lgCoreAPI.resume(context);
		}
	}

	/**
	 * lgCoreAPI is not cleared and mInitialized stays true, so a later initialize will not create
	 * a new instance after dispose.
	 */
	public static void onDestroy() {
		if (getInstance().lgCoreAPI != null) {
			getInstance().lgCoreAPI.dispose();
		}
	}

	/**
	 * Expects one JSON object with productId, cpId, currency, price, location, reservationOrderId,
	 * reservationStatus, isVirtualPurchase, isSubscription and oldProductId. A missing key or a
	 * wrong type throws JSONException, which is printed, and no purchase starts. The model gets a
	 * fresh transaction id from LGTxid.get().
	 */
	public static void doInAppPurchaseWithModel(String json) {
		try {
			JSONObject jobj = new JSONObject(json);

			LGInAppBillingModel inAppBillingModel;
			{
				String productId = jobj.getString("productId");
				String cpId = jobj.getString("cpId");

				String currency = jobj.getString("currency");
				String price = jobj.getString("price");

				// The value is discarded, but getString still throws when the key is absent, so
				// location is a required key.
				jobj.getString("location");

				String orderId = jobj.getString("reservationOrderId");
				String orderStatus = jobj.getString("reservationStatus");

				boolean isVirtualPurchase = jobj.getBoolean("isVirtualPurchase");
				boolean isSubscription = jobj.getBoolean("isSubscription");
				String oldProductId = jobj.getString("oldProductId");

				inAppBillingModel = LGInAppBillingModel.create(
						LGTxid.get(),
						cpId,
						productId,
						currency,
						price,

						orderId,
						orderStatus,
						isVirtualPurchase,
						isSubscription,
						oldProductId);
			}

			// The outcome arrives later through lgCoreListener.onInAppBillingResult and reaches
			// native code as nativeonInAppBillingResult.
			getInstance().lgCoreAPI.doInAppPurchase(inAppBillingModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes Users as
	 * {"count","display","start","total","friends":[{"mid","displayName","pictureUrl"}]}. It is
	 * shared by the friends, game-friends and profiles callbacks. Any exception is swallowed and
	 * the partly built object is returned. For example, a null users throws on the first read, so
	 * the result is "{}".
	 */
	public static String getMyFriendsString(Users users 	) {
		JsonObject mainObject = new JsonObject();

		try {
			mainObject.addProperty("count", users.count);
			mainObject.addProperty("display", users.display);
			mainObject.addProperty("start", users.start);
			mainObject.addProperty("total", users.total);

			// add friends
			{
				JsonArray friends = new JsonArray();

				for (User user : users.userList) {
					JsonObject jObj = new JsonObject();
					jObj.addProperty("mid", user.mid);
					jObj.addProperty("displayName", user.displayName);
					jObj.addProperty("pictureUrl", user.pictureUrl);
					friends.add(jObj);
				}

				mainObject.add("friends", friends);
			}
		} catch (Exception e) {
		}

		return mainObject.toString();
	}

	/**
	 * start and display go into the request unchanged. The reply comes back through
	 * onGetMyFriendsAsyncComplete as nativegotMyFriends.
	 */
	public static void getMyFriends(int start, int display) {
		AutoValue_LGGetFriendsRequestModel friendsRequestModel = new AutoValue_LGGetFriendsRequestModel(start, display);
		getInstance().lgCoreAPI.getMyFriends(friendsRequestModel, getInstance().lgChannelAPIListener);
	}

	/**
	 * Same request shape as getMyFriends; the reply reaches native code as
	 * nativegotGameFriendList.
	 */
	public static void getMyGameFriends(int start, int display) {
		AutoValue_LGGetFriendsRequestModel friendsRequestModel = new AutoValue_LGGetFriendsRequestModel(start, display);
		getInstance().lgCoreAPI.getMyGameFriends(friendsRequestModel, getInstance().lgChannelAPIListener);
	}

	/**
	 * Expects {"mids":[...]}. For example, {"mids":["a","b"]} requests profiles for a and b. On a
	 * parse error the ids collected so far, possibly none, are still requested. The reply comes
	 * back as nativegotProfiles.
	 */
	public static void getProfiles(String userList) {
		List<String> mids = new ArrayList<String>();

		try {
			JSONObject object = new JSONObject(userList);
			JSONArray jsonArray = object.getJSONArray("mids");
			int length = jsonArray.length();
			for (int i=0; i<length; i++) {
				mids.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
		}
		AutoValue_LGGetProfilesRequestModel requestModel = new AutoValue_LGGetProfilesRequestModel(mids);
		getInstance().lgCoreAPI.getProfiles(requestModel, getInstance().lgChannelAPIListener);
	}

	/**
	 * Requires toUserIds, templateId and four objects: textMessage, subTextMessage, altTextMessage
	 * and linkTextMessage. Each object's keys become map keys with their values read as strings.
	 * If any part is missing, the model stays null and nothing is sent, so nativesentMessage is
	 * not called for that attempt.
	 */
	public static void sendMessage(String params) {
		LGSendMessageModel lgSendMessageModel = null;
		try {
			JSONObject jObject = new JSONObject(params);

			List<String> toUserIds = new ArrayList<>();
			{
				JSONArray jsonArray = jObject.getJSONArray("toUserIds");
				int length = jsonArray.length();
				for (int i=0; i<length; ++i) {
					toUserIds.add(jsonArray.getString(i));
				}
			}
			String templateId = jObject.getString("templateId");
			Map<String, String> textMessage = new HashMap<>();
			{
				JSONObject jsonObject = jObject.getJSONObject("textMessage");
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					textMessage.put(key, jsonObject.getString(key));
				}
			}
			Map<String, String> subTextMessage = new HashMap<>();
			{
				JSONObject jsonObject = jObject.getJSONObject("subTextMessage");
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					subTextMessage.put(key, jsonObject.getString(key));
				}
			}
			Map<String, String> altTextMessage = new HashMap<>();
			{
				JSONObject jsonObject = jObject.getJSONObject("altTextMessage");
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					altTextMessage.put(key, jsonObject.getString(key));
				}
			}
			Map<String, String> linkTextMessage = new HashMap<>();
			{
				JSONObject jsonObject = jObject.getJSONObject("linkTextMessage");
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					linkTextMessage.put(key, jsonObject.getString(key));
				}
			}

			lgSendMessageModel = LGSendMessageModel.create(toUserIds, templateId,
					textMessage, subTextMessage, altTextMessage, linkTextMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (lgSendMessageModel != null) {
			getInstance().lgCoreAPI.sendMessage(lgSendMessageModel, getInstance().lgChannelAPIListener);
		}
	}

	public static void doLogin() {
		getInstance().lgCoreAPI.login(BQJNIHelper.getActivity());
	}

	public static void doLoginWithoutView(boolean addFriendAuthFlag) {

		getInstance().lgCoreAPI.loginWithoutView(BQJNIHelper.getActivity(), addFriendAuthFlag);
	}

	/**
	 * Only forwards the flag to deleteAuthInfo; lgLoginData keeps its last value.
	 */
	public static void doLogout(boolean isDeleteAuthInfo) {
		getInstance().lgCoreAPI.deleteAuthInfo(isDeleteAuthInfo);
	}

	public static void leadLineLogin() {
		getInstance().lgCoreAPI.leadLineLogin(BQJNIHelper.getActivity());
	}

	/**
	 * The game token from the SDK callback is passed to nativedoneVerify on the GL thread.
	 */
	public static void doVerify() {
		getInstance().lgCoreAPI.doVerify(new Callback<String>() {
			@Override
			public void call(final String gameToken) {
				HandlerJava.m_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativedoneVerify(gameToken);
					}
				});
			}
		});
	}

	/**
	 * The SDK call both returns a MergeData and takes a callback. The callback's data is posted to
	 * the GL thread, and a non-null return value is passed straight to native code on the calling
	 * thread, so each path can deliver its own report.
	 */
	public static void getAggregateInfoVerify() {
		LGAggregateRequest lgAggregateRequest = new LGAggregateRequest().withVerify();

		MergeData mergeData = getInstance().lgCoreAPI.getAggregatedInfo(lgAggregateRequest, new Callback<MergeData>() {
			@Override
			public void call(final MergeData mergeData) {
				HandlerJava.m_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativegotAggregateInfoVerify(mergeData.toString());
					}
				});
			}
		});

		if (mergeData != null) {
			nativegotAggregateInfoVerify(mergeData.toString());
		}
	}

	public static void getUserDefaultInfo() {
		final String txid = LGTxid.get();
		LGUserDefaultInfoModel request = LGUserDefaultInfoModel.create(txid, 1, 20, 1, "@all", getInstance().lgLoginData.verifyToken());
		final MergeData result = getInstance().lgCoreAPI.getUserDefaultInfo(request, new Callback<MergeData>() {
			@Override
			public void call(MergeData mergedData) {
				if (mergedData.gameFriends() != null && !mergedData.gameFriends().contacts().isEmpty()) {
					List<InnerProfile> contactList = new ArrayList<>();
					for (InnerProfile contact : mergedData.gameFriends().contacts()) {
						contactList.add(contact);
					}
				}

				if (mergedData.presentMeta() != null && !mergedData.presentMeta().isEmpty()) {
					List<InnerPresentMeta> presentMetaList = new ArrayList<>();
					for (InnerPresentMeta meta : mergedData.presentMeta()) {
						presentMetaList.add(meta);
					}
				}
			}
		});

		HandlerJava.m_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The transaction id created for this request goes in the first argument, the one
				// the native side names method.
				nativegotUserDefaultInfo(txid, result.toString());
			}
		});
	}

	public static void detectRootingAndGameCheating() {
		getInstance().lgCoreAPI.detectRootingAndGameCheating();
	}

	/**
	 * Reads the device id from LGNpush and registers it with the SDK through setClientInfoToPush.
	 */
	public static void registerNPush() {
		LGCoreAPI lgCoreAPI = getInstance().lgCoreAPI;
		String registrationId = LGNpush.getNPushDeviceId();
		AutoValue_LGPushRegisterModel model = new AutoValue_LGPushRegisterModel(registrationId);
		lgCoreAPI.setClientInfoToPush(model);
	}

	public static void showNotice(boolean withDialog) {
		getInstance().lgCoreAPI.showNotice(withDialog);
	}

	/**
	 * The board model takes type, url and locale in that order.
	 */
	public static void showBoard(String type, String url, String locale) {
		AutoValue_LGLanBoardModel lanBoardModel = new AutoValue_LGLanBoardModel(type, url, locale);
		getInstance().lgCoreAPI.showBoardWithTermId(lanBoardModel);
	}

	public static void setLanLanguageCode(String code) {
		getInstance().lgCoreAPI.setLANLanguageCode(code);
	}

	/**
	 * Returns the SDK's list as it is; the call is synchronous and its result goes straight back
	 * to the caller.
	 */
	public static List<LGProductInfoModel> getProductsInfo(List<String> productsList) {
		List<LGProductInfoModel> productsInfo = getInstance().lgCoreAPI.getProductsInfo(productsList);

		for (int i = 0; i < productsInfo.size(); ++i) {
			LGProductInfoModel info = productsInfo.get(i);
		}

		return productsInfo;
	}

	public static String getGameToken() {
		return getInstance().lgCoreAPI.getGameToken();
	}

	/**
	 * Serializes appId, countryCode, languageCode, phase and channelId as JSON. On any exception
	 * it instead returns a string that starts with "error!" followed by the message and stack
	 * trace, so callers can detect failure by that prefix.
	 */
	public static String getLGCoreInfo() {
		LGCoreInfoModel lgCoreInfoModel = getInstance().lgCoreAPI.getLGCoreInfo();
		JsonObject mainObject = new JsonObject();

		try {
			mainObject.addProperty("appId", lgCoreInfoModel.appId());
			mainObject.addProperty("countryCode", lgCoreInfoModel.countryCode());
			mainObject.addProperty("languageCode", lgCoreInfoModel.languageCode());
			mainObject.addProperty("phase", lgCoreInfoModel.phase());
			mainObject.addProperty("channelId", lgCoreInfoModel.channelId());
			return mainObject.toString();
		} catch (Exception e) {
			return new StringBuilder("error!").append(e.getMessage()).append(", ").append(java.util.Arrays.toString(e.getStackTrace())).toString();
		}

	}

	// jni
	public static native void nativeonInAppBillingResult(int result, int mode, String errMsg, String purchaseInfo);
	/**
	 * Parameter order must match both the native implementation and the call in onGameStart:
	 * result, mode, authType, then 17 strings (2 tokens, 4 profile fields, 3 app-info fields, 8
	 * server addresses).
	 */
	public static native void nativeonGameStart(int result, int mode, boolean authType, String accessToken, String verifyToken,
												 String displayName, String mid, String pictureUrl, String statusMessage,
												 String appVersion, String marketAppLink, String marketBrowserLink,
												 String GUESTAUTHSERVER_ADDRESS, String GAMESERVER_ADDRESS, String BILLINGWSERVER_ADDRESS, String LGPROXYSERVER_ADDRESS,
												 String SCCSERVER_ADDRESS, String LGTermsUrl, String HTTPS_SERVER_ADDRESS, String CDNSERVER_ADDRESS);
	public static native void nativeonGamePause(int errCode, int termCode, String errMsg, String termMsg);
	public static native void nativeonGameResume(int errCode, int termCode, String errMsg, String termMsg);
	public static native void nativeonGameRestart(int errCode, int termCode, String errMsg, String termMsg);
	/**
	 * Unlike pause, resume and restart, exit has no fourth string; onGameExit does not pass its
	 * runtimeData on.
	 */
	public static native void nativeonGameExit(int errCode, int termCode, String errMsg);
	public static native void nativegotMyFriends(String result);
	public static native void nativegotProfiles(String result);
	public static native void nativegotGameFriendList(String result);
	public static native void nativesentMessage(int errCode, String errMsg);
	public static native void nativedoneVerify(String gameToken);
	public static native void nativegotAggregateInfoVerify(String dataString);
	public static native void nativegotUserDefaultInfo(String method, String data);
	public static native void nativeonNoticeResult(int errCode, int termCode, String errMsg, String termMsg);

	// LGCoreListener
	public LGCoreListener lgCoreListener = new LGCoreListener() {
		// The JSON objects are turned into strings before crossing to native code on the GL
		// thread.
		@Override
		public void onInAppBillingResult(final int result, final int mode, final JSONObject errMsg, final JSONObject purchaseInfo) {
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonInAppBillingResult(result, mode, errMsg.toString(), purchaseInfo.toString());
				}
			});
		}

		@Override
		public void onGameStart(final int result, final int mode, LGLoginData data) {
			// The check is on mode, not result. Only on success is the login data stored for
			// getUserDefaultInfo and reported to Growthy. Native code gets the data for every
			// mode, or empty values when there is none.
			if (mode == LGCoreStatus.STAT_SUCCESS.getCode()) {

				if (data != null) {
					BQGrowthyHelper.login(data.profile().mid, GrowthyManager.LoginType.LINE_LOGIN.getValue());
				}

				// Stored even when data is null, in which case getUserDefaultInfo still has no
				// login data.
				BQLineHelper.this.lgLoginData = data;
			}
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// With no login data, native code still gets result and mode, plus false for
					// authType and an empty string for each of the 17 text parameters.
					if (data == null) {
						nativeonGameStart(result, mode, false, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
						return;
					}
					nativeonGameStart(result, mode,
							data.authType(), data.accessToken(), data.verifyToken(),
							data.profile().displayName, data.profile().mid, data.profile().pictureUrl, data.profile().statusMessage,
							data.appInfo().getAppVersion(), data.appInfo().getMarketAppLink(), data.appInfo().getMarketBrowserLink(),
							data.serverAddress().GUESTAUTHSERVER_ADDRESS, data.serverAddress().GAMESERVER_ADDRESS, data.serverAddress().BILLINGWSERVER_ADDRESS, data.serverAddress().LGPROXYSERVER_ADDRESS,
							data.serverAddress().SCCSERVER_ADDRESS, data.serverAddress().LGTermsUrl, data.serverAddress().HTTPS_SERVER_ADDRESS, data.serverAddress().CDNSERVER_ADDRESS);
				}
			});
		}

		@Override
		public void onGamePause(final int errCode, final int termCode, final JSONObject errMsg, final JSONObject termMsg) {
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonGamePause(errCode, termCode, errMsg.toString(), termMsg.toString());
				}
			});
		}

		@Override
		public void onGameExit(final int errCode, final int termCode, final JSONObject errMsg, final JSONObject runtimeData) {
			// EXIT CODE
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonGameExit(errCode, termCode, errMsg.toString());
				}
			});

		}

		@Override
		public void onGameResume(final int errCode, final int termCode, final JSONObject errMsg, final JSONObject termMsg) {
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonGameResume(errCode, termCode, errMsg.toString(), termMsg.toString());
				}
			});
		}

		@Override
		public void onGameRestart(final int errCode, final int termCode, final JSONObject errMsg, final JSONObject termMsg) {
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonGameRestart(errCode, termCode, errMsg.toString(), termMsg.toString());
				}
			});
		}

		@Override
		public void onNoticeResult(final int errCode, final int termCode, final JSONObject errMsg, final JSONObject termMsg) {
			// For this status, the activity is finished and moved back and the process is killed,
			// all before the native notice callback below is posted.
			if (termCode == LGCoreStatus.STAT_MOVE_TASK_TO_BACK.getCode()) {
				BQJNIHelper.getActivity().finish();
				BQJNIHelper.getActivity().moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonNoticeResult(errCode, termCode, errMsg.toString(), termMsg.toString());
				}
			});
		}
	};

	// LGChannelAPIListener
	public LGChannelAPIListener lgChannelAPIListener = new LGChannelAPIListener() {
		// Profile results for the current user are not forwarded to native code.
		@Override
		public void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile profile) {
		}

		// status and statusMessage are not passed on; native code only gets the serialized list,
		// and a null list arrives as "{}".
		@Override
		public void onGetMyFriendsAsyncComplete(int status, String statusMessage, final Users friendsList) {
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativegotMyFriends(getMyFriendsString(friendsList));
				}
			});
		}

		@Override
		public void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, final Users friendsList) {
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativegotGameFriendList(getMyFriendsString(friendsList));
				}
			});
		}

		// Unlike the list callbacks, this one forwards the status code and message unchanged.
		@Override
		public void onSendMessageAsyncComplete(final int status, final String statusMessage) {
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativesentMessage(status, statusMessage);
				}
			});
		}

		// Profiles reuse the friends serializer, so native code gets the same JSON shape as for
		// friend lists.
		@Override
		public void onGetProfilesAsyncComplete(int status, String statusMessage, final Users friendsList) {
			HandlerJava.m_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativegotProfiles(getMyFriendsString(friendsList));
				}
			});
		}
	};
}
