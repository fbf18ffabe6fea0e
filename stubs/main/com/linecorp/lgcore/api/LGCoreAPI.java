package com.linecorp.lgcore.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;

import java.util.List;

/** Part of the stand-in for the LINE game core SDK (see LGCore): the calls the game makes on it. */
public interface LGCoreAPI {
    void login(Activity activity);

    void loginWithoutView(Activity activity, boolean addFriendAuthFlag);

    void leadLineLogin(Activity activity);

    void deleteAuthInfo(boolean isDeleteAuthInfo);

    void pause(Context context, boolean finishing);

    void resume(Context context);

    void dispose();

    void doInAppPurchase(LGInAppBillingModel model);

    void sendBillingResult(int requestCode, int resultCode, Intent data);

    List<LGProductInfoModel> getProductsInfo(List<String> productIds);

    void getMyFriends(LGGetFriendsRequestModel request, LGChannelAPIListener listener);

    void getMyGameFriends(LGGetFriendsRequestModel request, LGChannelAPIListener listener);

    void getProfiles(LGGetProfilesRequestModel request, LGChannelAPIListener listener);

    void sendMessage(LGSendMessageModel message, LGChannelAPIListener listener);

    void doVerify(Callback<String> callback);

    MergeData getAggregatedInfo(LGAggregateRequest request, Callback<MergeData> callback);

    MergeData getUserDefaultInfo(LGUserDefaultInfoModel request, Callback<MergeData> callback);

    String getGameToken();

    void detectRootingAndGameCheating();

    void setClientInfoToPush(LGPushRegisterModel model);

    void showNotice(boolean withDialog);

    void showBoardWithTermId(LGLanBoardModel board);

    void setLANLanguageCode(String languageCode);

    LGCoreInfoModel getLGCoreInfo();
}
