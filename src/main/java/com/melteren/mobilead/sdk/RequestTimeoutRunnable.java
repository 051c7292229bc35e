/*
 * Posted task that hands an unanswered request to the container's load-failure handling.
 */
package com.melteren.mobilead.sdk;

final class RequestTimeoutRunnable implements Runnable {
	private final MobileAdContainer container;

	RequestTimeoutRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		this.container.handleLoadFailure();
	}
}
