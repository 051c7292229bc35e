/*
 * Holds the separator icon PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class SeparatorIconData {
	static final byte[] data = ImageResource.read("SeparatorIconData.png");
}
