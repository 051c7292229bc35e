/*
 * Layout view an app places to show ads. Every instance shares one static MobileAdContainer that
 * holds the ad settings and content. Each view pulls the container into itself and starts its own
 * RefreshTimer when it becomes visible, and pauses the container and stops the timer when hidden.
 * Its public setters and getters forward straight to the shared container, so a change made
 * through one view applies to all. Measuring fixes the ad at 320x50 dp and tells the container
 * whether the given space can hold it.
 */
package com.melteren.mobilead.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

public final class MobileAdView
  extends RelativeLayout
{
  public static final int ERROR_SUCCESS = 0;
  public static final int ERROR_AD_LOAD = 1;
  public static final int ERROR_INVALID_PARAMETER = 2;
  public static final int ERROR_NETWORK = 3;
  public static final int ERROR_INVALID_REGION = 4;
  
  public static final int ERROR_INVALID_STATE = 5;
  
  public static final int ERROR_INTERNAL		= 101;
  public static final int ERROR_INVALID_REQUEST	= 102;
  public static final int ERROR_NO_ADS			= 103;
  public static final int ERROR_WAIT_FOR_APPROVAL = 104;
	public static final int ERROR_INVALID_MEDIA	= 105;
	public static final int ERROR_INVALID_CHANNEL = 106;
  

  public static final int ERROR_UNKNOWN = -1;
  
  public static final String MOBILEAD_SDK_VERSION = "1.3.0";
  /**
   * Only gates the measure-spec log line in onMeasure.
   */
  public static boolean DEBUG = false;
  public static final String MOBILEAD_SDK_JS = "https://cdn.example/mobilejs/mobilead_sdk2_min.js";
  Context context = null;
  /**
   * Shared by every MobileAdView; created once, under the class lock, in initialize.
   */
  static MobileAdContainer core = null;
  private RefreshTimer timer;
  private int measuredWidth = 0;
  private int measuredHeight = 0;
  
  public MobileAdView(Context context)
  {
    this(context, null, 0);
  }
  
  public MobileAdView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public MobileAdView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    // Attributes are matched by name alone; if a name appears twice, the later value wins.
    String channelId = "";
    boolean test = false;
    boolean hasChannelId = false;
    boolean hasTest = false;
    if (attrs != null) {
      for (int k = 0;k < attrs.getAttributeCount(); k++)
      { 
        String name = attrs.getAttributeName(k);
        if (name.equals("channel_id"))
        {
          channelId = attrs.getAttributeValue(k);
          hasChannelId = true;
        }
        if (name.equals("test"))
        {
          test = attrs.getAttributeBooleanValue(k, false);
          hasTest = true;
        }
      }
    }
    // Every branch calls initialize first, so the shared container exists before any attribute is
    // applied. With no attributes, the container keeps the channel and test mode it already had.
    if (hasChannelId && hasTest)
    {
      initialize(context);
      core.setClientId(channelId);
      core.setTestMode(test);
    }
    else if (hasChannelId)
    {
      initialize(context);
      core.setClientId(channelId);
    }
    else if (hasTest)
    {
      initialize(context);
      core.setTestMode(test);
    }
    else
    {
      initialize(context);
    }
  }
  
  public final void setListener(MobileAdListener listener)
  {
    core.setListener(listener);
  }
  
  public final void setChannelID(String channelId)
  {
    core.setClientId(channelId);
  }
  
  public final String getChannelID()
  {
    return core.getClientId();
  }
  
  public final void setTest(boolean test)
  {
    core.setTestMode(test);
  }
  
  public final boolean isTest()
  {
    return core.isTestMode();
  }
  
  public final void addInfo(String key, String value)
  {
    core.addParam(key, value);
  }
  
  public final void start()
  {
    core.setAutoRefresh(false);
  }
  
  public final void stop()
  {
    core.pauseAutoRefresh(false);
  }
  
  public final void destroy()
  {
    // Detaches the shared container from this view and stops this view's timer; the static
    // container itself is kept for other views.
    removeAllViews();
    this.timer.stop();
  }
  
  public final boolean isAutoRefresh()
  {
    return core.isActive();
  }
  
  public final void setThreadPriority(int value)
  {
	core.setThreadPriority(value);
  }
  
  public final int getThreadPriority()
  {
	return core.getThreadPriority();
  }
  
  public final void setWebViewRenderPriority(WebSettings.RenderPriority value)
  {
      core.setRenderPriority(value);
  }
  
  public final WebSettings.RenderPriority getWebViewRenderPriority()
  {
      return core.getRenderPriority();
  }
  
  public final void useAnimation(boolean enabled)
  {
    core.setFadeIn(enabled);
  }
  
  public final boolean isAdAvailable()
  {
    return core.isResultOk();
  }
  
  private void initialize(Context ctx)
  {
    this.context = ctx;
    // Both INTERNET and ACCESS_NETWORK_STATE must be granted; otherwise construction fails with
    // SecurityException before the container is touched.
    int internet = this.context.getPackageManager().checkPermission(Manifest.permission.INTERNET, this.context.getPackageName());
    
    int networkState = this.context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, this.context.getPackageName());
    if ((internet != PackageManager.PERMISSION_GRANTED) || (networkState != PackageManager.PERMISSION_GRANTED))
    {
      throw new SecurityException("Permission is not set");
    }
    synchronized (MobileAdView.class)
    {
        // the container is shared by all views
        if (core == null)
        {
        	// Built on the application context rather than this view's context, since it is shared
        	// by every view.
        	core = new MobileAdContainer(ctx.getApplicationContext());
        }
    }
    
    // A view can have only one parent, so the container is first removed from the view that held
    // it. The cast expects that parent to be a RelativeLayout, as MobileAdView is.
    if (core.getParent() != null)
    {
      ((RelativeLayout)core.getParent()).removeAllViews();
    }
    addView(core);
    this.timer = new RefreshTimer(this);
  }
  
  protected final void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    if (visibility == View.VISIBLE)
    {
      // On becoming visible, this view takes the container back from whichever view holds it, then
      // resumes refresh and starts its own timer.
      if ((core.getParent() != null) && (core.getParent() != this))
      {
        ((RelativeLayout)core.getParent()).removeAllViews();
        addView(core);
      }
      core.setAutoRefresh(true);
      this.timer.start();
    }
    else
    {
      // Only the view currently holding the container pauses it, so a hidden view that already
      // lost it does not pause the ad shown elsewhere.
      if (core.getParent() == this) {
        core.pauseAutoRefresh(true);
      }
      this.timer.stop();
    }
  }
  
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
	Display display = windowManager.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    // The ad size is fixed at 320x50 dp; at density 2 that is 640x100 pixels.
    this.measuredWidth = ((int)(320.0F * metrics.density));
    this.measuredHeight = ((int)(50.0F * metrics.density));
    core.setHeight(this.measuredHeight);
    
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int width = 0;
    // AT_MOST is handled like UNSPECIFIED and gets the fixed 320 dp width; only EXACTLY takes the
    // parent's size.
    switch (widthMode)
    {
    case View.MeasureSpec.AT_MOST:
    case View.MeasureSpec.UNSPECIFIED:
    	width = (int)(320.0F * metrics.density);
    	break;
    case View.MeasureSpec.EXACTLY:
    	width = View.MeasureSpec.getSize(widthMeasureSpec);
    	break;
    }
    core.setWidth(width);
    // Height is always the fixed 50 dp, whatever heightMeasureSpec says.
    setMeasuredDimension(width, this.measuredHeight);
    
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
    if (DEBUG) {
      Log.d("MOBILEAD", "MeasureSpec-Width(" + widthMode + "):" + widthSize + ", Height(" + heightMode + "):" + heightSize);
    }
    // An unspecified or zero size is replaced by the fixed ad size and so counts as enough room.
    if ((widthMode == View.MeasureSpec.UNSPECIFIED) || (widthSize == 0)) {
      widthSize = this.measuredWidth;
    }
    if ((heightMode == View.MeasureSpec.UNSPECIFIED) || (heightSize == 0)) {
      heightSize = this.measuredHeight;
    }
    // The region is valid only when both sizes hold the full ad, e.g. an EXACTLY width of 300 dp
    // fails against 320 dp.
    if ((widthSize >= this.measuredWidth) && (heightSize >= this.measuredHeight)) {
      core.setRegionValid(true);
    } else {
      core.setRegionValid(false);
    }
  }
  
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
	  // The container is placed at the top-left at its own ad size, independent of this view's
	  // bounds.
	  core.layout(0, 0, core.getAdWidth(), core.getAdHeight());
  }
}
