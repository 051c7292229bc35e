/*
 * Decides what a tapped link in the ad WebView does, and returns true on every path so the WebView
 * never loads the link itself. For app-launch ads it tries to start the target app; when no
 * activity can handle it, the user is sent to a download page or store listing, with the matching
 * report URL pinged first. For other ads it pings the report URL and routes by scheme to the
 * browser, dialer, store or an intent. Any exception is logged and auto-refresh is turned back on.
 */
package com.melteren.mobilead.sdk;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AppLaunchWebViewClient
  extends WebViewClient
{
  private MobileAdContainer owner;
  
  AppLaunchWebViewClient(MobileAdContainer container)
  {
    this.owner = container;
  }
  
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (owner.isTestMode()) 
    {
      Log.d("MOBILEAD", new StringBuilder().append("URL:").append(url).toString());
    }
    try
    {
      if (owner.adType == AdType.LAUNCH_ANDROID_APP)
      {
        if (url.startsWith("intent:"))
        {
          Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
          // Clearing component and selector leaves the intent to be resolved by its action, data
          // and package, not by an explicit class named in the URI.
          intent.setComponent(null);
          intent.setSelector(null);
          if (owner.canResolveIntent(intent))
          {
            MobileAdContainer.pingUrl(owner.reportUrl);
            
            owner.launchIntent(intent);
          }
          else
          {
            MobileAdContainer.pingUrl(owner.reportDownloadUrl);
            
            String marketUrl = new StringBuilder().append("market://details?id=").append(intent.getPackage()).toString();
            owner.openExternal(marketUrl);
          }
        }
        else
        {
          Uri uri = Uri.parse(url);
          Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
          if (owner.canResolveIntent(viewIntent))
          {
            // A resolvable http(s) link goes to the in-app browser, together with the report and
            // download URLs, instead of being launched as an app.
            if ((url.startsWith("http:")) || ((url.startsWith("https:"))))
            {
              Log.e("MOBILEAD", new StringBuilder().append("ERROR: App Launch Url is not valid!!!(").append(url).append(")").toString());
              owner.openBrowserActivity(url, true, owner.reportUrl, owner.downloadUrl, owner.reportDownloadUrl);
            }
            else
            {
              MobileAdContainer.pingUrl(owner.reportUrl);
              owner.launchIntent(viewIntent);
            }
          }
          else
          {
            MobileAdContainer.pingUrl(owner.reportDownloadUrl);
            // A null downloadUrl throws here and lands in the catch below. Web download links open
            // in the browser, and anything else is handed to openExternal.
            if ((owner.downloadUrl.startsWith("http:")) || ((owner.downloadUrl.startsWith("https:")))) {
              owner.openBrowser(owner.downloadUrl);
            } else {
              owner.openExternal(owner.downloadUrl);
            }
          }
        }
      }
      else
      {
        MobileAdContainer.pingUrl(owner.reportUrl);
        if ((url.startsWith("http:")) || ((url.startsWith("https:")))) {
          owner.openBrowser(url);
        } else if (url.startsWith("tel:")) {
          owner.dial(url);
        } else if (url.startsWith("market:")) {
          owner.openExternal(url);
        } else if (url.startsWith("intent:")) {
          Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
          intent.setComponent(null);
          intent.setSelector(null);
          owner.launchIntent(intent);
        } else {
          Log.e("MOBILEAD", new StringBuilder().append("ERROR:Url Type is not Matching(").append(owner.adType).append(")(").append(url).append(")").toString());
          owner.openMarket(url);
        }
      }
    }
    catch (Exception e)
    {
      Log.e("MOBILEAD", new StringBuilder().append("ERROR:").append(e.getMessage()).toString());
      e.printStackTrace();
      owner.setAutoRefresh(true);
    }
    return true;
  }
}
