/*
 * Holds the settings for one ad request: client id, test flag, view size, targeting pairs, and a
 * DeviceInfo record of device and package details.
 */
package com.melteren.mobilead.sdk;

import java.util.HashMap;

final class AdParams {
	String clientId = "";
	boolean testMode = false;
	int width = 0;
	int height = 0;
	/**
	 * Stays null until assigned.
	 */
	HashMap<String, String> targetingValues;
	final DeviceInfo deviceInfo = new DeviceInfo();

	AdParams(final MobileAdContainer container)	{
	}

	static final class DeviceInfo {
		String os;
		String osVersion;
		String locale;
		String device;
		String carrier;
		int resWidth;
		int resHeight;
		String packageName;
		String packageVersion;
		String targetId;
	}
}
