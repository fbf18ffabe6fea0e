/*
 * Immutable holder for the four values the push adapter registers and compares, exposed both as
 * public final fields and as getters.
 */
package com.linecorp.game.pushadapter.android.core;

import com.google.common.base.MoreObjects;

public class PushAdapterDeviceInfo {
    
    public final String deviceId;
    public final String mid;
    public final String countryCd;
    public final String langCd;
    
    /**
     * Takes the country code before the language code.
     */
    public PushAdapterDeviceInfo(final String deviceId, final String mid, final String countryCd, final String langCd) {
        this.deviceId = deviceId;
        this.mid = mid;
        this.countryCd = countryCd;
        this.langCd = langCd;
    }

	public String getCountryCd() {
		return countryCd;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLangCd() {
		return langCd;
	}

	public String getMid() {
		return mid;
	}

	/**
	 * No fields are added to the helper, so the output is only the simple class name with empty
	 * braces: PushAdapterDeviceInfo{}.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).toString();
	}
    
    
}
