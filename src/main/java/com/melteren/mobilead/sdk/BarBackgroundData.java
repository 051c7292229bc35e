/*
 * Holds the bar background PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class BarBackgroundData {
	static final byte[] data = ImageResource.read("BarBackgroundData.png");
}
