package com.melteren.mobilead.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import com.melteren.mobilead.adservice.AdServiceStandIn;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An activity showing a MobileAdView, with the ad service's stand-in answering at a 40 s interval. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdViewTestBase {
  static final int INTERVAL = 40_000;

  Activity activity;
  MobileAdView view;
  MobileAdContainer core;
  AdServiceStandIn service;
  final List<Integer> received = new ArrayList<>();

  @Before
  public void showAdView() throws Exception {
    MobileAdView.core = null; // the shared container lives on between tests
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    view = new MobileAdView(activity);
    view.setChannelID("channel-1");
    view.setListener(received::add);
    core = MobileAdView.core;
    service = new AdServiceStandIn(INTERVAL);
    settle(); // the worker collects the device info
  }

  @After
  public void closeService() {
    service.close();
  }

  /** Lays the view out in the activity and lets its threads work. */
  void show() {
    activity.setContentView(view);
    settle();
  }

  /** Runs what the worker thread and the main thread have due. */
  void settle() {
    for (int i = 0; i < 3; i++) {
      shadowOf(core.workerHandler.getLooper()).idle();
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  void advance(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    settle();
  }

  /** The stand-in answers the waiting request page, if one waits. */
  boolean answered() throws Exception {
    boolean answered = service.answer(view);
    settle();
    return answered;
  }

  /** Installs an app that handles the intent. */
  static void install(Intent intent) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.example.app";
    info.activityInfo.name = "com.example.app.Main";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
  }

  /** The ad script sends a refresh answer of its own. */
  void refresh(int ret) throws Exception {
    service.send(core.backWebView, "refresh", "{\"ret\":" + ret + ",\"interval\":" + INTERVAL + "}");
    settle();
  }
}
