/*
 * Click handler for the browser's back button: it moves the activity's web view back one history
 * entry.
 */
package com.melteren.mobilead.sdk;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
  MobileAdBrowserActivity activity;
  
  BackClickListener(MobileAdBrowserActivity browserActivity)
  {
    this.activity = browserActivity;
  }
  
  public final void onClick(View view)
  {
    this.activity.webView.goBack();
  }
}
