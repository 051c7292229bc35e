package com.melteren.mobilead.sdk;

final class BackIconData {
	static final byte[] data = ImageResource.read("BackIconData.png");
}
