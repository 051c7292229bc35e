package com.melteren.mobilead.sdk;

import java.util.Locale;

// the messages that the ad script sends with sendToApp(key, value)
enum MessageType {
	REFRESH,
	CLICK;

	static MessageType fromKey(final String key)	{
		for (final MessageType type: values())	{
			if (type.name().toLowerCase(Locale.US).equals(key))	{
				return type;
			}
		}
		return null;
	}
}
