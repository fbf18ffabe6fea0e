/*
 * Declares the shared per-instance state the tracking code reads and writes. It covers app and
 * user identity, session and sequence counters, play, return and finish times, launch and install
 * referrers, offline mode, the event bus and the server communicator. DeviceInfos.getGrowthyUa
 * reads many of these values to build the user-agent string and advances the sequence index on
 * each call.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.net.Uri;

import com.squareup.otto.Bus;

import java.util.Calendar;

public interface GrowthyContext {

    public boolean getOfflineMode();

    public void setOfflineMode(boolean offlineMode);

    public String getAppId();

    public void setAppId(String appId);

    /**
     * Written as the last field of the user-agent string.
     */
    public String getInstanceGuid();

    public Bus getEventBus();

    /**
     * DeviceInfos uses this context to look up the package version, the telephony service, the
     * device UUID and the bundled assets.
     */
    public Context getApplicationContext();

    public void setApplicationContext(Context context);

    public String getSessionGuid();

    public void setSessionGuid(String sessionGuid);

    public int getUserState();

    public void setUserState(int mState);

    public Calendar getPlayStartTime();

    public boolean isStarted();

    public void setStarted(boolean mStarted);

    public void setPlayStartTime();

    public long getPlayTime();

    public long getReturnTime();

    public String getPreviousFinishTime();

    public void saveFinishTimeToLocalCache();

    public void reset2LocalCachedFinishTime();

    public void saveCurrentNewAccount();

    public String getPreviousNewAccount();

    public long getSessionIndex();

    public void setSessionIndex(long mSessionIndex);

    /**
     * getGrowthyUa passes this value to UUIDManager.generateUUID, then stores it plus one.
     */
    public long getSequenceIndex();

    public void setSequenceIndex(long mSequenceIndex);

    public String getLaunchUriTrackId();

    public String getLaunchUriTrackType();

    public Uri getLaunchReferrerUri();

    public void resetLaunchUri();

    /**
     * Appended to the user-agent string without sanitizing.
     */
    public int getLoginType();

    public void setLoginType(int loginType);

    public String getMarketCode();

    public void setMarketCode(String marketCode);

    /**
     * Written twice into the user-agent string, each time after replaceString.
     */
    public String getUserId();

    public void setUserId(String userId);

    public String getPhase();

    public void setPhase(String phase);

    public String getInstallReferrer();

    public void resetInstallReferrer();

    public boolean isAdvertisingIdentifierEnabled();

    public String getAdvertisingIdentifier();

    public ServerCommunicater getServerCommunicater();

    public void setServerCommunicater(ServerCommunicater mServerCommunicater);

}
