/*
 * Carries a guest user's MID, tokens and expiry as a Parcelable that Android can flatten into a
 * Parcel and rebuild. writeToParcel writes the four fields in a fixed order, and CREATOR rebuilds
 * an instance through the private Parcel constructor, which reads them back in that same order.
 */
package com.linecorp.game.guestlogin.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class GuestAuth implements Parcelable
{
    public String mid;
    public String accessToken;
    public String refreshToken;
    public Long expiresDate;

    public static final Parcelable.Creator<GuestAuth> CREATOR = new Parcelable.Creator<GuestAuth>()
    {

        public GuestAuth createFromParcel(Parcel parcel)
        {
            return new GuestAuth(parcel);
        }

        public GuestAuth[] newArray(int size)
        {
            return new GuestAuth[size];
        }
    };

    public GuestAuth()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would shift values
     * into the wrong fields.
     */
    private GuestAuth(Parcel in)
    {
        mid = in.readString();
        accessToken = in.readString();
        refreshToken = in.readString();
        expiresDate = in.readLong();
    }


    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    public int describeContents()
    {
        return 0;
    }

    public String getAccessToken()
    {
        return accessToken;
    }


    public Long getExpiresDate()
    {
        return expiresDate;
    }

    public String getMid()
    {
        return mid;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }


    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setExpiresDate(Long expiresDate)
    {
        this.expiresDate = expiresDate;
    }

    public void setMid(String mid)
    {
        this.mid = mid;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    /**
     * expiresDate must be non-null here, since calling toString() on null throws
     * NullPointerException.
     */
    public String toString()
    {
        return (new StringBuilder()).append(mid).append(", ").append(accessToken).append(", ")
                .append(refreshToken).append(", ").append(expiresDate.toString()).toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mid);
        out.writeString(accessToken);
        out.writeString(refreshToken);
        // writeLong takes a primitive, so the boxed expiresDate is unboxed and a null value throws
        // NullPointerException.
        out.writeLong(expiresDate);
    }

}
