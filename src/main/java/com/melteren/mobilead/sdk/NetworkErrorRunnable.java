/*
 * Posted task that shows ERROR_NETWORK on the view without telling the listener; OfflineRunnable
 * is the one that tells the listener.
 */
package com.melteren.mobilead.sdk;

final class NetworkErrorRunnable implements Runnable {
	private final MobileAdContainer container;

	NetworkErrorRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		this.container.showError(MobileAdView.ERROR_NETWORK);
	}
}
