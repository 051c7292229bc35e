/*
 * Holds the back icon PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class BackIconRes {
	static final byte[] data = ImageResource.read("BackIconRes.png");
}
