/*
 * Posted task that makes the container show its default image instead of an ad.
 */
package com.melteren.mobilead.sdk;

final class DefaultImageRunnable implements Runnable {
	private final MobileAdContainer container;

	DefaultImageRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		this.container.showDefaultImage();
	}
}
