/*
 * Posted task that passes the container's result code to the listener, if one is set, reading the
 * code when the task runs.
 */
package com.melteren.mobilead.sdk;

final class ReceiveNotifyRunnable implements Runnable {
	private final MobileAdContainer container;

	ReceiveNotifyRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		if (this.container.listener != null)	{
			this.container.listener.onReceive(this.container.resultCode);
		}
	}
}
