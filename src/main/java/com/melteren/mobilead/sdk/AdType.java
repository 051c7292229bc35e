package com.melteren.mobilead.sdk;

// the kind of a clicked ad, by the click's "type" number
enum AdType {
	WEB(0),
	LAUNCH_ANDROID_APP(1);

	private final int value;

	AdType(final int value)	{
		this.value = value;
	}

	static AdType fromValue(final int value)	{
		for (final AdType type: values())	{
			if (type.value == value)	{
				return type;
			}
		}
		return WEB;
	}
}
