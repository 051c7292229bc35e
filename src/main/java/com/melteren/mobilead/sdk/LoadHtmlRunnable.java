/*
 * Task that first collects the device details used in requests and then loads the default images.
 */
package com.melteren.mobilead.sdk;

final class LoadHtmlRunnable implements Runnable {
	private final MobileAdContainer container;

	LoadHtmlRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		this.container.collectDeviceInfo();
		this.container.loadDefaultImages();
	}
}
