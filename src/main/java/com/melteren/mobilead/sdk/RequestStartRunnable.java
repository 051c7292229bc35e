/*
 * Loads the page from buildHtml into the back web view as UTF-8 HTML, with no base or history URL;
 * the page carries the script tag and request fields such as cid and os.
 */
package com.melteren.mobilead.sdk;

final class RequestStartRunnable implements Runnable {
	private final MobileAdContainer container;

	RequestStartRunnable(final MobileAdContainer container)	{
		this.container = container;
	}

	public final void run()	{
		this.container.backWebView.loadDataWithBaseURL(null, this.container.buildHtml(), "text/html", "UTF-8", null);
	}
}
