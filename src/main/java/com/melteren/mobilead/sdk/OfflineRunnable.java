/*
 * Posted task that only reports ERROR_NETWORK to the listener, if one is set; NetworkErrorRunnable
 * is the one that shows the error.
 */
package com.melteren.mobilead.sdk;

final class OfflineRunnable implements Runnable {
	private final MobileAdContainer container;

	OfflineRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		if (this.container.listener != null)	{
			this.container.listener.onReceive(MobileAdView.ERROR_NETWORK);
		}
	}
}
