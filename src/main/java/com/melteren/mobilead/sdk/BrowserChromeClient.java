/*
 * Chrome client for the in-app browser that copies each page-loading progress value, 0 to 100,
 * into the activity's progress bar after the default handling runs.
 */
package com.melteren.mobilead.sdk;

import android.webkit.WebView;

final class BrowserChromeClient extends android.webkit.WebChromeClient
{

    BrowserChromeClient(MobileAdBrowserActivity browserActivity)
    {
        activity = browserActivity;
    }

    public final void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);
        activity.progressBar.setProgress(newProgress);
    }

    private MobileAdBrowserActivity activity;
}
