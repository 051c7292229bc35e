package com.melteren.mobilead.sdk;

import android.webkit.CookieSyncManager;

// syncs the ad web views' cookies while the view is shown
final class RefreshTimer
{
  RefreshTimer(MobileAdView view)
  {
    CookieSyncManager.createInstance(view.getContext());
  }
  
  final void start()
  {
    CookieSyncManager.getInstance().startSync();
  }
  
  final void stop()
  {
    CookieSyncManager.getInstance().stopSync();
  }
}
