/*
 * Plain mutable holder of the client's identity and environment values; each field is public and
 * stays null or 0 until something assigns it.
 */
package com.linecorp.common.android.growthy;

/**
 * The client's description that DeviceInfos.getClientInfo fills in.
 */
public class GrowthyClientInfo {
	public String sdkVersion;
	public String applicationIdentifier;
	public String applicationVersion;
	public int platformType;
	public String platformVersion;
	public String terminalIdentifier;
	public String deviceName;
	public String countryCode;
	public String languageCode;
	public String mid;
	/**
	 * Stays 0 until set, like platformType and loginType.
	 */
	public int networkStatus;
	public int loginType;
	public String marketCode;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	public String clientTimestamp;
	public String lineGameSdkVersion;
}
