/*
 * Holds the reload icon PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class ReloadIconRes {
	static final byte[] data = ImageResource.read("ReloadIconRes.png");
}
