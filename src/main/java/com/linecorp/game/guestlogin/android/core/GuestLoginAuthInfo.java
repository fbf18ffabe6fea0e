/*
 * Holds guest login credentials, a request type and an authorized flag in static fields, so every
 * instance reads and writes one shared state. Either constructor overwrites that state for all
 * holders. The instance getters and setters go straight to it. resetStoredAuthInfo clears it but
 * keeps the app ID.
 */
package com.linecorp.game.guestlogin.android.core;

import java.util.Date;

public class GuestLoginAuthInfo
{
    /**
     * Static, so a value set through any instance is seen by every other instance.
     */
    public static String strAppID;
    public static String strUUID;
    public static String strMID;
    public static String strAccessToken;
    public static String strRefreshToken;
    public static Date   expiresDate;
    /**
     * -1 marks the unset state and differs from NONE (0).
     */
    public static int requestType;
    public static boolean alreadyAuthorized;

    public static final int NONE = 0;
    public static final int ADD_USER = 4097;
    public static final int REFRESH_TOKEN = 4098;

    /**
     * Creating an instance this way wipes the shared state for all existing instances, the app ID
     * included.
     */
    public GuestLoginAuthInfo()
    {
        strAppID = "";
        strUUID = "";
        strMID = "";
        strAccessToken = "";
        strRefreshToken = "";
        expiresDate = null;
        requestType = -1;
        alreadyAuthorized = false;
    }

    public GuestLoginAuthInfo(String strAppID, String strUUID, String strMID, String strAccessToken, String strRefreshToken,
            Date expiresDate, int requestType, boolean alreadyAuthorized)
    {
        GuestLoginAuthInfo.strAppID = strAppID;
        GuestLoginAuthInfo.strUUID = strUUID;
        GuestLoginAuthInfo.strMID = strMID;
        GuestLoginAuthInfo.strAccessToken = strAccessToken;
        GuestLoginAuthInfo.strRefreshToken = strRefreshToken;
        GuestLoginAuthInfo.expiresDate = expiresDate;
        GuestLoginAuthInfo.requestType = requestType;
        GuestLoginAuthInfo.alreadyAuthorized = alreadyAuthorized;
    }



    public Date getExpiresDate()
    {
        return expiresDate;
    }

    public String getGuestLoginAuthInfo()
    {
        // Fields go out as app ID, request type and flag, then UUID and MID, then both tokens,
        // each group ending in a comma and newline; for example app ID "a", type 4097 and flag
        // true begin the text with "[a,4097,true,\n".
        StringBuilder sb = (new StringBuilder()).append("[").append(strAppID).append(",").append(requestType).append(",")
                .append(alreadyAuthorized).append(",\n").append(strUUID).append(",").append(strMID).append(",\n")
                .append(strAccessToken).append(",").append(strRefreshToken).append(",\n");
        String expiresText;
        // A null expiry prints as an empty final line, so the text then ends with ",\n]" instead
        // of throwing.
        if(expiresDate != null)
        {
            expiresText = expiresDate.toString();
        }else {
            expiresText = "";
        }
        return sb.append(expiresText).append("]").toString();
    }

    public int getRequestType()
    {
        return requestType;
    }

    public String getStrAccessToken()
    {
        return strAccessToken;
    }

    public String getStrAppID()
    {
        return strAppID;
    }

    public String getStrMID()
    {
        return strMID;
    }

    public String getStrRefreshToken()
    {
        return strRefreshToken;
    }

    public String getStrUUID()
    {
        return strUUID;
    }

    public boolean isAlreadyAuthorized()
    {
        return alreadyAuthorized;
    }

    /**
     * Unlike the no-argument constructor, this leaves strAppID untouched, so only the other fields
     * return to their unset values.
     */
    public void resetStoredAuthInfo()
    {
        strUUID = "";
        strMID = "";
        strAccessToken = "";
        strRefreshToken = "";
        expiresDate = null;
        requestType = -1;
        alreadyAuthorized = false;
    }

    public void setAlreadyAuthorized(boolean authorized)
    {
        alreadyAuthorized = authorized;
    }

    public void setExpiresDate(Date date)
    {
        expiresDate = date;
    }

    public void setRequestType(int type)
    {
        requestType = type;
    }

    public void setStrAccessToken(String accessToken)
    {
        strAccessToken = accessToken;
    }

    public void setStrAppID(String appId)
    {
        strAppID = appId;
    }

    public void setStrMID(String mid)
    {
        strMID = mid;
    }

    public void setStrRefreshToken(String refreshToken)
    {
        strRefreshToken = refreshToken;
    }

    public void setStrUUID(String uuid)
    {
        strUUID = uuid;
    }


}
