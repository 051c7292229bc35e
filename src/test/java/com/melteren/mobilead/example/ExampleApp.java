package com.melteren.mobilead.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import com.melteren.mobilead.adservice.AdServiceStandIn;
import com.melteren.mobilead.sdk.MobileAdListener;
import com.melteren.mobilead.sdk.MobileAdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's example: an app whose layout holds a banner, run under Robolectric with the ad
 * service's stand-in answering, then one click on the ad. Start it with {@code mvn test -Dtest=ExampleApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

  /** The app's part: its layout (src/test/res/layout/ad_banner.xml), a listener and start(). */
  public static class BannerActivity extends Activity implements MobileAdListener {
    MobileAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(getResources().getIdentifier("ad_banner", "layout", getPackageName()));
      adView = (MobileAdView) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
      adView.setListener(this);
      adView.start();
    }

    @Override
    public void onReceive(int resultCode) {
      System.out.println("onReceive(" + resultCode + ")");
    }
  }

  @Test
  public void run() throws Exception {
    AdServiceStandIn service = new AdServiceStandIn(60_000);
    try {
      BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
      settle();
      System.out.println("request page answered: " + service.answer(activity.adView));
      settle();
      System.out.println("ad available: " + activity.adView.isAdAvailable());

      service.click(activity.adView, 0, "https://landing.example/spring-sale", "");
      settle();
      System.out.println("click report hits: " + service.hits("/report"));
      Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
      System.out.println("opened: " + opened.getComponent().getClassName() + " " + opened.getStringExtra("URL"));
    } finally {
      service.close();
    }
  }

  /** Lets the SDK's worker thread and the main thread run what they have due. */
  private static void settle() {
    for (int i = 0; i < 3; i++) {
      for (Looper looper : ShadowLooper.getAllLoopers()) {
        shadowOf(looper).idle();
      }
    }
  }
}
