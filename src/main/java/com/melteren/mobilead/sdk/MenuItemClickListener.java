/*
 * Handles a pick in the browser's more-options dialog. The activity is reached through the
 * MoreOptionsClickListener that opened the dialog, and the dialog's item index chooses the action.
 */
package com.melteren.mobilead.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MenuItemClickListener implements DialogInterface.OnClickListener
{
  MoreOptionsClickListener optionsListener;
  
  MenuItemClickListener(MoreOptionsClickListener listener)
  {
    this.optionsListener = listener;
  }
  
  // the items of MobileAdBrowserActivity.menuItems: copy the URL, open it in the device's browser, reload
  public final void onClick(DialogInterface dialog, int which)
  {
    MobileAdBrowserActivity activity = this.optionsListener.activity;
    // The URL is read before the switch, so every item acts on the page shown when the item was
    // picked.
    String url = activity.webView.getUrl();
    // An index outside 0 to 2 matches no case and does nothing.
    switch (which)
    {
    case 0:
      ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
      // The clip is labelled URL and replaces the current primary clip.
      clipboard.setPrimaryClip(ClipData.newPlainText("URL", url));
      break;
    case 1:
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // Starts the viewing app in a new task, apart from the browser's own.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
      break;
    case 2:
      activity.webView.reload();
      break;
    }
  }
}
