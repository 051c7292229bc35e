/*
 * Timer task run when the refresh delay ends; the remaining delay is reset before requestAd is
 * called.
 */
package com.melteren.mobilead.sdk;

final class RefreshRunnable implements Runnable {
	private final MobileAdContainer container;

	RefreshRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		// the delay is over: request now
		this.container.resetRemainingDelay(0);
		this.container.requestAd();
	}
}
