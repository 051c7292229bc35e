/*
 * Holds the ad background PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class AdBackgroundImage {
	static final byte[] data = ImageResource.read("AdBackgroundImage.png");
}
