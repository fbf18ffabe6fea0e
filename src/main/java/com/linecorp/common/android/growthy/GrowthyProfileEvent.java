package com.linecorp.common.android.growthy;

import org.json.JSONObject;

/**
 * Carries the profile JSON to send and whether it updates the stored profile ("?update").
 */
public final class GrowthyProfileEvent extends GrowthyEvent {

	public JSONObject mProfile;
	public boolean mIsUpdate;

	public GrowthyProfileEvent(JSONObject profile, boolean isUpdate) {
		mProfile = profile;
		mIsUpdate = isUpdate;
	}

	public JSONObject getProfile() {
		return mProfile;
	}

	public boolean isUpdate() {
		return mIsUpdate;
	}
}
