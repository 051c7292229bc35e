/*
 * Click handler for the browser's forward button: it moves the activity's web view forward one
 * history entry.
 */
package com.melteren.mobilead.sdk;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener
{
  MobileAdBrowserActivity activity;
  
  ForwardClickListener(MobileAdBrowserActivity browserActivity)
  {
    this.activity = browserActivity;
  }
  
  public final void onClick(View view)
  {
    this.activity.webView.goForward();
  }
}
