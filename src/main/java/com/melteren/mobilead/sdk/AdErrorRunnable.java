/*
 * Posted task that shows the container's error view for whatever result code the container holds
 * when the task runs.
 */
package com.melteren.mobilead.sdk;

final class AdErrorRunnable implements Runnable {
	private final MobileAdContainer container;

	AdErrorRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		this.container.showError(this.container.resultCode);
	}
}
