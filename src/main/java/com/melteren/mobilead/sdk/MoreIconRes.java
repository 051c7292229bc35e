/*
 * Holds the more-options icon PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class MoreIconRes {
	static final byte[] data = ImageResource.read("MoreIconRes.png");
}
