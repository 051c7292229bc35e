/*
 * Holds the reload icon's pressed-state PNG bytes, read at class initialization.
 */
package com.melteren.mobilead.sdk;

final class ReloadIconPressedRes {
	static final byte[] data = ImageResource.read("ReloadIconPressedRes.png");
}
