package com.linecorp.common.android.growthy;

import android.content.Context;

/**
 * Stand-in for the advertising id service (Google Play services), which can't be had here: it
 * answers at once that the device has no advertising id and that ad tracking is off.
 */
public class AdvertisingIdHelper {

	public static String getASIdentifier(Context context) {
		return null;
	}

	public static boolean getASIdentifierEnabled(Context context) {
		return false;
	}
}
