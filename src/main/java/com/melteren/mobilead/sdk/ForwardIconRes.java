/*
 * Holds the forward icon PNG bytes, read when the class initializes.
 */
package com.melteren.mobilead.sdk;

final class ForwardIconRes {
	static final byte[] data = ImageResource.read("ForwardIconRes.png");
}
