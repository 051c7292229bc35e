/*
 * Holds the close icon PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class CloseIconRes {
	static final byte[] data = ImageResource.read("CloseIconRes.png");
}
