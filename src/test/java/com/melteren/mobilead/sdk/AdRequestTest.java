/*
 * Tests the request cycle of a MobileAdView against the test ad service, with the 40 s interval
 * set up by AdViewTestBase. The tests cover the request page's content, the switch from default
 * image to ad, the refresh timing, and how each error code is shown, reported to the listener and
 * retried. Time moves only through advance, so each assertion pins a delay to the exact second.
 */
package com.melteren.mobilead.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import com.melteren.mobilead.adservice.AdServiceStandIn;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import org.junit.Test;

public class AdRequestTest extends AdViewTestBase {

  @Test
  public void startShowsTheAdAndRequestsAgainAfterTheInterval() throws Exception {
    show();
    view.start();
    settle();
    assertEquals(View.VISIBLE, core.imageView.getVisibility()); // the default image, till the ad comes
    // The page last loaded into the back web view is the request page; its text carries the script
    // URL and the request fields.
    String page = shadowOf(core.backWebView).getLastLoadDataWithBaseURL().data;
    assertTrue(page.contains("src=\"https://adimg.example/mobilejs/"));
    assertTrue(page.contains("cid:\"channel-1\",test:false,"));
    assertTrue(page.contains("os:\"Android\",os_ver:\"15\","));
    assertTrue(page.contains("pkg:\"com.melteren.mobilead.sdk\""));

    assertTrue(answered());
    assertEquals(Collections.singletonList(0), received);
    assertTrue(view.isAdAvailable());
    assertEquals(View.VISIBLE, core.frontWebView.getVisibility());
    assertEquals(View.GONE, core.imageView.getVisibility());

    // One second before the interval ends no page is waiting; at exactly 40 s the next one is.
    advance(INTERVAL - 1_000);
    assertFalse(answered());
    advance(1_000);
    assertTrue(answered());
    advance(INTERVAL);
    assertTrue(answered());
  }

  @Test
  public void theRefreshIntervalIsThirtySecondsAtLeast() throws Exception {
    service.close();
    // The service asks for 5 s, but the next request comes at 30 s: none at 29 s, one at 30 s.
    service = new AdServiceStandIn(5_000);
    show();
    view.start();
    settle();
    assertTrue(answered());
    advance(29_000);
    assertFalse(answered());
    advance(1_000);
    assertTrue(answered());
  }

  @Test
  public void anErrorIsShownToldAndRetriedInTwentySeconds() throws Exception {
    // An empty channel id makes the request invalid; its code, 102, also becomes the message text.
    view.setChannelID("");
    show();
    view.start();
    settle();
    assertTrue(answered()); // no channel id: ERROR_INVALID_REQUEST
    assertEquals(Collections.singletonList(MobileAdView.ERROR_INVALID_REQUEST), received);
    assertEquals("102", core.messageView.getText().toString());
    assertEquals(View.VISIBLE, core.imageView.getVisibility());
    assertFalse(view.isAdAvailable());
    // An error is retried after 20 s, not after the service's interval.
    advance(19_000);
    assertFalse(answered());
    advance(1_000);
    assertTrue(answered());
  }

  @Test
  public void noAdsAndWaitingForApprovalShowTheScriptsPage() throws Exception {
    show();
    view.start();
    settle();
    // ERROR_NO_ADS (103) shows the front web view but marks no ad as available; the answer 20 s
    // later reports 0, and ERROR_WAIT_FOR_APPROVAL (104) counts as an ad.
    refresh(MobileAdView.ERROR_NO_ADS);
    assertEquals(View.VISIBLE, core.frontWebView.getVisibility());
    assertFalse(view.isAdAvailable());
    advance(20_000);
    assertTrue(answered());
    refresh(MobileAdView.ERROR_WAIT_FOR_APPROVAL);
    assertTrue(view.isAdAvailable());
    assertEquals(Arrays.asList(103, 0, 104), received);
    assertEquals(View.GONE, core.imageView.getVisibility());
  }

  @Test
  public void noAnswerWithinThirtySecondsIsAnAdLoadErrorRetriedInAMinute() throws Exception {
    show();
    view.start();
    settle();
    Object page = shadowOf(core.backWebView).getLastLoadDataWithBaseURL();
    // No answer within 30 s gives ERROR_AD_LOAD, shown as 1; the next request page comes only 60 s
    // after that.
    advance(30_000);
    assertEquals(Collections.singletonList(MobileAdView.ERROR_AD_LOAD), received);
    assertEquals("1", core.messageView.getText().toString());
    advance(59_000);
    // The same load record means no new request page has been loaded.
    assertSame(page, shadowOf(core.backWebView).getLastLoadDataWithBaseURL());
    advance(1_000);
    assertNotSame(page, shadowOf(core.backWebView).getLastLoadDataWithBaseURL());
  }

  @Test
  public void offlineIsShownAndToldOnce() throws Exception {
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, ERROR_NETWORK is shown as 3 and reported only once in a minute, and
    // no request page waits.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    show();
    view.start();
    settle();
    advance(60_000);
    assertEquals(Collections.singletonList(MobileAdView.ERROR_NETWORK), received);
    assertEquals("3", core.messageView.getText().toString());
    assertFalse(answered());
  }

  @Test
  public void aViewSmallerThan320x50IsAnInvalidRegionAndRequestsNothing() throws Exception {
    // At 200 wide, under 320x50, only ERROR_INVALID_REGION is reported; it may come more than
    // once, so the codes are compared as a set.
    activity.setContentView(view, new ViewGroup.LayoutParams(200, 50));
    settle();
    view.start();
    settle();
    assertEquals(Collections.singleton(MobileAdView.ERROR_INVALID_REGION), new HashSet<>(received));
    assertFalse(answered());
  }
}
