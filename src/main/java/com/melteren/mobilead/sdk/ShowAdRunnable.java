/*
 * Posted task that swaps the container's front and back web views so the loaded ad is shown.
 */
package com.melteren.mobilead.sdk;

final class ShowAdRunnable implements Runnable {
	private final MobileAdContainer container;

	ShowAdRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		this.container.swapWebViews();
	}
}
