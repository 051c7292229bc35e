/*
 * Holds the back icon's pressed-state PNG bytes, read at class initialization.
 */
package com.melteren.mobilead.sdk;

final class BackIconPressedRes {
	static final byte[] data = ImageResource.read("BackIconPressedRes.png");
}
