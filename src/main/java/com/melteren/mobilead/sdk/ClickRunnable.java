package com.melteren.mobilead.sdk;

final class ClickRunnable implements Runnable {
	private final MobileAdContainer container;

	ClickRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		// the landing goes through the ad web views' client, which reports and opens it
		new AppLaunchWebViewClient(this.container).shouldOverrideUrlLoading(this.container.frontWebView, this.container.landingUrl);
	}
}
