/*
 * Holds the default ad PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class AdDefaultImage {
	static final byte[] data = ImageResource.read("AdDefaultImage.png");
}
