/*
 * In-app browser opened by intent. It reads the start URL, an app-launch flag, and download and
 * report URLs from extras, then builds a vertical layout: a thin progress bar, the WebView, and a
 * bottom control bar. The control bar holds back, forward, reload, more and close buttons, with
 * icons and background decoded from embedded byte arrays. BrowserWebViewClient toggles loading and
 * calls the static update helpers to set the buttons' enabled state, and reads the app-launch
 * fields when routing links. Button margins are recomputed against the screen width on create and
 * on configuration changes.
 */
package com.melteren.mobilead.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MobileAdBrowserActivity
  extends Activity
{
  WebView webView;
  ProgressBar progressBar;
  NavButton reloadButton;
  NavButton backButton;
  NavButton forwardButton;
  private NavButton moreButton;
  private NavButton closeButton;
  private LinearLayout rootLayout;
  private LinearLayout controlBar;
  private ImageView separatorImage;
  /**
   * These pixel sizes are filled in onCreate from fixed dp values and the display density, before
   * any view is built.
   */
  private int barHeight = 0;
  private int progressHeight = 0;
  private int buttonWidth = 0;
  private int iconWidth = 0;
  private int iconHeight = 0;
  /**
   * Set at page start and cleared at page finish by BrowserWebViewClient; the reload button's
   * enabled state follows it.
   */
  boolean loading = false;
  boolean appLaunch = false;
  AlertDialog menuDialog;
  String downloadUrl;
  String reportAppLaunch;
  String reportDownload;
  /**
   * Labels for the more-options dialog, shown in this order by MoreOptionsClickListener.
   */
  final String[] menuItems = {"URL \ubcf5\uc0ac", "\ub2e8\ub9d0 \ube0c\ub77c\uc6b0\uc800\ub85c \uc5f4\uae30",
          "\uc0c8\ub85c \uace0\uce68"};
  
  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 40 at density 1.5
   * gives (int)(60.5) = 60, and 5 at 1.5 gives (int)(8.0) = 8.
   */
  private static int toPixels(int value, float density)
  {
    return (int)(0.5F + value * density);
  }
  
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    this.barHeight = toPixels(40, metrics.density);
    this.progressHeight = toPixels(5, metrics.density);
    this.iconWidth = toPixels(25, metrics.density);
    this.iconHeight = toPixels(21, metrics.density);
    this.buttonWidth = toPixels(61, metrics.density);
    Intent intent = getIntent();
    String url = intent.getStringExtra("URL");
    
    // These four extras are stored for BrowserWebViewClient, which uses them when a tapped link
    // launches an app or falls back to a download.
    this.appLaunch = intent.getBooleanExtra("APPLAUNCH", false);
    this.downloadUrl = intent.getStringExtra("DOWNLOAD");
    this.reportAppLaunch = intent.getStringExtra("REPORT_APPLAUNCH");
    this.reportDownload = intent.getStringExtra("REPORT_DOWNLOAD");
    
    this.rootLayout = new LinearLayout(this);
    this.rootLayout.setOrientation(LinearLayout.VERTICAL);
    this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    this.progressBar.setVisibility(View.GONE);
    this.progressBar.setMax(100);
    // The progress bar sits above the WebView at progressHeight pixels and stays hidden until a
    // page starts.
    this.rootLayout.addView(this.progressBar, ViewGroup.LayoutParams.MATCH_PARENT, this.progressHeight);
    this.webView = new WebView(this);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setWebViewClient(new BrowserWebViewClient(this));
    this.webView.setWebChromeClient(new BrowserChromeClient(this));
    // Weight 1 with WRAP_CONTENT lets the WebView take all height left over after the progress bar
    // and the control bar.
    LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
    this.rootLayout.addView(this.webView, webViewParams);
    this.controlBar = new LinearLayout(this);
    try
    {
      // ByteArrayInputStream.close does not throw, so the empty catch below only satisfies the
      // checked exception.
      InputStream inputStream = new ByteArrayInputStream(BarBackgroundData.data);
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
      BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
      this.controlBar.setBackgroundDrawable(drawable);
    }
    catch (IOException e)
    {
    }
    this.controlBar.setGravity(Gravity.CENTER_VERTICAL);
    this.backButton = new NavButton(this, BackIconRes.data, BackIconPressedRes.data, this.iconWidth, this.iconHeight);
    this.backButton.setOnClickListener(new BackClickListener(this));
    this.controlBar.addView(this.backButton, this.buttonWidth, this.barHeight);

    this.forwardButton = new NavButton(this, ForwardIconRes.data, ForwardIconPressedRes.data, this.iconWidth, this.iconHeight);
    this.forwardButton.setOnClickListener(new ForwardClickListener(this));
    this.controlBar.addView(this.forwardButton, this.buttonWidth, this.barHeight);

    this.reloadButton = new NavButton(this, ReloadIconRes.data, ReloadIconPressedRes.data, this.iconWidth, this.iconHeight);
    this.reloadButton.setOnClickListener(new ReloadClickListener(this));
    this.controlBar.addView(this.reloadButton, this.buttonWidth, this.barHeight);

    // The more and close buttons are given null for the pressed image, so they have no
    // pressed-state icon.
    this.moreButton = new NavButton(this, MoreIconRes.data, null, this.iconWidth, this.iconHeight);
    this.moreButton.setOnClickListener(new MoreOptionsClickListener(this));
    this.controlBar.addView(this.moreButton, this.buttonWidth, this.barHeight);

    this.separatorImage = new ImageView(this);

    Bitmap separator;
    try
    {
      InputStream inputStream = new ByteArrayInputStream(SeparatorIconData.data);
      separator = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
    }
    catch (IOException e)
    {
      throw new RuntimeException();
    }
    this.separatorImage.setScaleType(ImageView.ScaleType.FIT_XY);
    this.separatorImage.setImageBitmap(separator);
    // The separator is a fixed 4 pixels wide, not scaled by density.
    this.controlBar.addView(this.separatorImage, 4, this.barHeight);
    this.closeButton = new NavButton(this, CloseIconRes.data, null, this.iconWidth, this.iconHeight);
    this.closeButton.setOnClickListener(new CloseClickListener(this));
    this.controlBar.addView(this.closeButton, this.buttonWidth, this.barHeight);
    // Must run after every button and the separator are added, because it copies each view's
    // existing layout params.
    layoutButtons();
    LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.barHeight);
    
    barParams.gravity = Gravity.BOTTOM;
    this.rootLayout.addView(this.controlBar, barParams);
    this.webView.loadUrl(url);
    setContentView(this.rootLayout);
  }
  
  protected final void onDestroy()
  {
    if (this.webView != null)
    {
      // A blank page is loaded and the views are detached before destroy, so the WebView is out of
      // the hierarchy when it is destroyed.
      this.webView.loadUrl("about:blank");
      this.rootLayout.removeAllViews();
      this.webView.destroy();
    }
    super.onDestroy();
  }
  
  /**
   * Treats 320 as the base screen width and spreads the difference as margins. For example, a
   * 720-pixel screen at density 2 gives scale 2.25, scaledWidth (int)(137.75) = 137, buttonWidth
   * 122, so extra = 15.
   */
  private void layoutButtons()
  {
    WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
    float scale = windowManager.getDefaultDisplay().getWidth() / 320.0F;
    int scaledWidth = toPixels(61, scale);
    int extra = scaledWidth - this.buttonWidth;
    placeImage(this.backButton, 1, scale, extra);
    placeButton(this.forwardButton, 3, scale, extra);
    placeButton(this.reloadButton, 3, scale, extra);
    placeButton(this.moreButton, 3, scale, extra);
    placeImage(this.separatorImage, 1, scale, extra);
    placeImage(this.closeButton, 0, scale, extra);
  }
  
  /**
   * Left margin is the scaled margin plus half the extra, e.g. margin 1, scale 2.25 and extra 15
   * give 2 + 7 = 9 pixels.
   */
  private void placeImage(ImageView view, int margin, float scale, int extra)
  {
    int left = toPixels(margin, scale);
    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
    layoutParams.setMargins(left + extra / 2, 0, 0, 0);
    // Rewrapping as LinearLayout.LayoutParams keeps the size and margins in the params type the
    // control bar uses.
    view.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
  }
  
  /**
   * Left margin is 3 scaled by screen width plus the full extra, e.g. scale 2.25 and extra 15 give
   * 7 + 15 = 22 pixels.
   */
  private void placeButton(ImageView view, int margin, float scale, int extra)
  {
    int left = toPixels(3, scale);
    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
    layoutParams.setMargins(left + extra, 0, 0, 0);
    view.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
  }
  
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back first walks the WebView history; only when there is none does the key fall through to
    // default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack()))
    {
      this.webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  public final void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Margins depend on the current screen width, so they are recomputed for the new
    // configuration.
    layoutButtons();
  }

  static void updateReloadButton(MobileAdBrowserActivity activity)
  {
    // Called at page start, when loading has just been set to true.
    activity.reloadButton.setButtonEnabled(activity.loading);
  }

  static void updateNavButtons(MobileAdBrowserActivity activity)
  {
    // Called at page finish to set back and forward from the WebView's history, along with reload.
    activity.backButton.setButtonEnabled(activity.webView.canGoBack());
    activity.forwardButton.setButtonEnabled(activity.webView.canGoForward());
    activity.reloadButton.setButtonEnabled(activity.loading);
  }

  static boolean isIntentAvailable(MobileAdBrowserActivity activity, Intent intent)
  {
    // True when at least one activity matches under MATCH_DEFAULT_ONLY, meaning the implicit
    // intent can be started.
    return activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
  }
}
