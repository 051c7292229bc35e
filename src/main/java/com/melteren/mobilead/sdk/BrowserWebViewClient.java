/*
 * Drives the in-app browser's progress bar and nav buttons from page events, and routes non-web
 * links out of the WebView. http(s) links load normally. tel: opens the dialer, market: goes to a
 * store app, and intent: or any other scheme starts a matching activity or falls back to a store
 * or download page. When the activity was opened for an app launch, each launch or download
 * fallback first pings the activity's matching report URL. Activities are started from the
 * application context with FLAG_ACTIVITY_NEW_TASK.
 */
package com.melteren.mobilead.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

final class BrowserWebViewClient extends android.webkit.WebViewClient
{

    BrowserWebViewClient(MobileAdBrowserActivity browserActivity)
    {
        activity = browserActivity;
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
        // loading must be set before updateReloadButton reads it, so these two lines keep this
        // order.
        activity.loading = true;
        MobileAdBrowserActivity.updateReloadButton(activity);
    }

    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
        // loading is cleared before updateNavButtons runs, so reload, back and forward reflect the
        // finished page and its current history.
        activity.loading = false;
        MobileAdBrowserActivity.updateNavButtons(activity);
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Only the progress bar is reset here; loading and the buttons are left as the page-start
        // handler set them.
        activity.progressBar.setVisibility(View.GONE);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private void openMarket(String url)
    {
        Log.e("MOBILEAD_B", (new StringBuilder("Market : ")).append(url).toString());
        Uri marketUri = Uri.parse(url);
        android.content.Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        try
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(intent);
        }
        catch(android.content.ActivityNotFoundException e)
        {
            Log.e("MOBILEAD_B", "Market App Not Exist!!!");
            StringBuilder builder = new StringBuilder("http://play.google.com/store/apps/");
            if(url.startsWith("market://"))
                builder.append(url.substring(9));
            else
                builder.append(url.substring(7));
            activity.webView.loadUrl(builder.toString());
        }
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        try
        {
            // Returning false lets the WebView load web pages itself.
            if(url.startsWith("http:") || url.startsWith("https:"))
                return false;
            Uri uri = null;
            android.content.Intent intent = null;
            if(url.startsWith("tel:"))
            {
                uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_DIAL, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(intent);
            } else
            if(url.startsWith("market:"))
                openMarket(url);
            else
            if(url.startsWith("intent:"))
            {
                android.content.Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // As with app-launch ads, clearing component and selector makes resolution depend
                // on action, data and package only.
                parsedIntent.setComponent(null);
                parsedIntent.setSelector(null);
                if(MobileAdBrowserActivity.isIntentAvailable(activity, parsedIntent))
                {
                    if(activity.appLaunch)
                        MobileAdContainer.pingUrl(activity.reportAppLaunch);
                    parsedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(parsedIntent);
                } else
                {
                    if(activity.appLaunch)
                        MobileAdContainer.pingUrl(activity.reportDownload);
                    Log.d("MOBILEAD_B", (new StringBuilder("URL:")).append(url).toString());
                    openMarket((new StringBuilder("market://details?id=")).append(parsedIntent.getPackage()).toString());
                }
            } else
            {
                // Any other scheme is treated as an app deep link and opened with ACTION_VIEW if
                // some activity accepts it.
                Uri appUri = null;
                Log.d("MOBILEAD_B", (new StringBuilder("APP Launch: ")).append(url).toString());
                appUri = Uri.parse(url);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, appUri);
                if(MobileAdBrowserActivity.isIntentAvailable(activity, viewIntent))
                {
                    if(activity.appLaunch)
                        MobileAdContainer.pingUrl(activity.reportAppLaunch);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(viewIntent);
                } else
                {
                    Log.d("MOBILEAD_B", (new StringBuilder("APP doesn't exist - DOWNLOAD: ")).append(activity.downloadUrl).toString());
                    if(activity.appLaunch)
                        MobileAdContainer.pingUrl(activity.reportDownload);
                    // Web download pages load inside this browser; any other download URL goes
                    // through openMarket.
                    if(activity.downloadUrl.startsWith("http:") || activity.downloadUrl.startsWith("https:"))
                        activity.webView.loadUrl(activity.downloadUrl);
                    else
                        openMarket(activity.downloadUrl);
                }
            }
        }
        catch(Exception e)
        {
            Log.e("MOBILEAD_B", String.valueOf(e.getMessage()));
            e.printStackTrace();
            // On any failure, false hands the URL back to the WebView to load as usual.
            return false;
        }
        return true;
    }

    private MobileAdBrowserActivity activity;
}
