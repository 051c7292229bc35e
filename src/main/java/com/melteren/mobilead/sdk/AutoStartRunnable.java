/*
 * Posted task that calls the container's startRequest with the autoStart flag fixed when the task
 * was created, not when it runs.
 */
package com.melteren.mobilead.sdk;

final class AutoStartRunnable implements Runnable {
	private final MobileAdContainer container;
	private final boolean autoStart;

	AutoStartRunnable(final MobileAdContainer container, final boolean autoStart)	{
		this.container = container;
		this.autoStart = autoStart;
	}

	public final void run()	{
		this.container.startRequest(this.autoStart);
	}
}
