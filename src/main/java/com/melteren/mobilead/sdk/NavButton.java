/*
 * Builds an image button for the browser's control bar from PNG bytes. Each icon is decoded and
 * scaled to the given size. A state list shows the pressed icon, if one is given, while the button
 * is pressed, and the normal icon otherwise.
 */
package com.melteren.mobilead.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

final class NavButton
  extends ImageView
{
  NavButton(Context context, byte[] icon, byte[] pressedIcon, int iconWidth, int iconHeight)
  {
    super(context);
    StateListDrawable states = new StateListDrawable();
    // The pressed entry goes in before the default one, because a state list uses the first
    // matching entry and the empty state set matches every state.
    if (pressedIcon != null) {
      states.addState(new int[] { android.R.attr.state_pressed }, toDrawable(context, pressedIcon, iconWidth, iconHeight));
    }
    states.addState(new int[0], toDrawable(context, icon, iconWidth, iconHeight));
    // CENTER draws the pre-scaled bitmap at its own size, with no further scaling.
    setScaleType(ImageView.ScaleType.CENTER);
    setImageDrawable(states);
  }
  
  private static BitmapDrawable toDrawable(Context context, byte[] data, int width, int height)
  {
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
  }
  
  // dims the button only: it stays clickable
  final void setButtonEnabled(boolean enabled)
  {
    setAlpha(enabled ? 1.0F : 0.4F);
  }
}
