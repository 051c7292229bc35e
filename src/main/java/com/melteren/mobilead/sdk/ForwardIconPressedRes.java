/*
 * Holds the forward icon's pressed-state PNG bytes, read at class initialization.
 */
package com.melteren.mobilead.sdk;

final class ForwardIconPressedRes {
	static final byte[] data = ImageResource.read("ForwardIconPressedRes.png");
}
