/*
 * Click handler for the browser's reload button: it reloads the activity's web view.
 */
package com.melteren.mobilead.sdk;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener
{
  MobileAdBrowserActivity activity;
  
  ReloadClickListener(MobileAdBrowserActivity browserActivity)
  {
    this.activity = browserActivity;
  }
  
  public final void onClick(View view)
  {
    this.activity.webView.reload();
  }
}
