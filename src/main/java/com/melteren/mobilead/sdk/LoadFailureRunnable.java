/*
 * Posted task for a failed load: it shows ERROR_AD_LOAD on the view, then passes the same code to
 * the listener if one is set.
 */
package com.melteren.mobilead.sdk;

final class LoadFailureRunnable implements Runnable {
	private final MobileAdContainer container;

	LoadFailureRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		this.container.showError(MobileAdView.ERROR_AD_LOAD);
		if (this.container.listener != null)	{
			this.container.listener.onReceive(MobileAdView.ERROR_AD_LOAD);
		}
	}
}
