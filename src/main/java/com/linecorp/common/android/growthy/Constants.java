/*
 * Holds the SDK version string, which getVersion returns unchanged.
 */
package com.linecorp.common.android.growthy;

public class Constants {
	public static final String VERSION = "1.0.0";

	public static String getVersion() {
		return VERSION;
	}
}
