/*
 * Holds a mid, access token, refresh token and expiry value, and moves them across Android
 * Parcels. writeToParcel writes the four fields in a fixed order, and the private parcel
 * constructor, reached through CREATOR, reads them back in that same order, so both must change
 * together. A new instance starts with empty strings and an expiry of zero.
 */
package com.linecorp.game.authadapter.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

public class AuthInfo implements Parcelable {
    /**
     * Log tag, set to the fully qualified class name.
     */
    public static final String TAG;

    static {
        String name = AuthInfo.class.getName();
        LGEnsure.assertNotNull(name);
        TAG = name;
    }

    public String mid;
    public String accessToken;
    public String refreshToken;
    public Long expiresDate;

    public AuthInfo() {
        mid = "";
        accessToken = "";
        refreshToken = "";
        expiresDate = 0L;
    }

    /**
     * Rebuilds an instance from a parcel, reading each field in the order writeToParcel wrote it;
     * a null parcel raises an Error rather than an exception.
     */
    private AuthInfo(@Nullable Parcel in) {
        if (in == null) {
            throw new Error("received a null parcel for building AuthInfo!");
        }
        String mid = in.readString();
        LGEnsure.assertNotNull(mid);
        this.mid = mid;
        String accessToken = in.readString();
        LGEnsure.assertNotNull(accessToken);
        this.accessToken = accessToken;
        String refreshToken = in.readString();
        LGEnsure.assertNotNull(refreshToken);
        this.refreshToken = refreshToken;
        Long expiresDate = in.readLong();
        LGEnsure.assertNotNull(expiresDate);
        this.expiresDate = expiresDate;
    }

    public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {
        @Override
        public AuthInfo createFromParcel(@Nullable Parcel in) {
            return new AuthInfo(in);
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getExpiresDate() {
        return expiresDate;
    }

    public String getMid() {
        return mid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresDate(Long expiresDate) {
        this.expiresDate = expiresDate;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the result holds only the simple class name and
        // none of the token values.
        return MoreObjects.toStringHelper(this).toString();
    }

    @Override
    public void writeToParcel(@Nullable Parcel dest, int i) {
        if (dest == null) {
            Log.e(TAG, "writing to a null parcel");
            return;
        }
        dest.writeString(mid);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(expiresDate);
    }

}
