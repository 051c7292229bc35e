/*
 * Click handler for the browser's close button; it finishes the activity and so closes the browser
 * screen.
 */
package com.melteren.mobilead.sdk;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
  MobileAdBrowserActivity activity;
  
  CloseClickListener(MobileAdBrowserActivity browserActivity)
  {
    this.activity = browserActivity;
  }
  
  public final void onClick(View view)
  {
    this.activity.finish();
  }
}
