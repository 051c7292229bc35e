/*
 * Opens the more-options dialog listing the activity's menuItems, with MenuItemClickListener
 * handling the choice. The new dialog is stored in the activity's menuDialog field, replacing any
 * earlier one.
 */
package com.melteren.mobilead.sdk;

import android.app.AlertDialog;
import android.view.View;

final class MoreOptionsClickListener implements View.OnClickListener
{
  MobileAdBrowserActivity activity;
  
  MoreOptionsClickListener(MobileAdBrowserActivity browserActivity)
  {
    this.activity = browserActivity;
  }
  
  public final void onClick(View view)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setTitle("더 보기");
    builder.setItems(this.activity.menuItems, new MenuItemClickListener(this));
    this.activity.menuDialog = builder.create();
    this.activity.menuDialog.show();
  }
}
