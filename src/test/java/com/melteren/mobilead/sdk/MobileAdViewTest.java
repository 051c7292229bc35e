/*
 * Tests for MobileAdView under Robolectric, using the activity, the view, its container core and
 * the time and answer helpers inherited from AdViewTestBase. They check inflating from a layout,
 * the permission check in the constructor, how targeting values are escaped into the request page,
 * how stop and window visibility pause the refresh delay, destroy, and the priority and animation
 * settings.
 */
package com.melteren.mobilead.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import org.junit.Test;

public class MobileAdViewTest extends AdViewTestBase {

  @Test
  public void aLaidOutViewHoldsTheSharedContainerWithItsAttributes() throws Exception {
    int layout = activity.getResources().getIdentifier("ad_banner", "layout", activity.getPackageName());
    MobileAdView laidOut = (MobileAdView) LayoutInflater.from(activity).inflate(layout, null);
    // The inflated view holds the same core object as the fixture's view, so both views share one
    // container.
    assertSame(core, laidOut.getChildAt(0));
    assertEquals("example-channel", laidOut.getChannelID());
    assertTrue(laidOut.isTest());

    // Setting the channel through the other view changes what laidOut reports, which shows the
    // attributes live in the shared container.
    view.setTest(true);
    view.setChannelID("from-code");
    assertEquals("from-code", laidOut.getChannelID());
  }

  @Test
  public void anAppWithoutANetworkPermissionGetsASecurityException() {
    // With INTERNET as the only requested permission, the constructor must throw.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
        .requestedPermissions = new String[] {Manifest.permission.INTERNET};
    try {
      new MobileAdView(activity);
      fail();
    } catch (SecurityException e) {
      assertEquals("Permission is not set", e.getMessage());
    }
  }

  @Test
  public void targetingGoesIntoTheRequestPageWithinItsScriptString() {
    view.addInfo("query", "a\"b\\c</script>");
    view.addInfo("location", "seoul");
    String page = core.buildHtml();
    // The quote becomes \", the backslash \\ and </ becomes <\/, so the value cannot end the
    // script block early.
    assertTrue(page.contains("query:\"a\\\"b\\\\c<\\/script>\","));
    assertTrue(page.contains("location:\"seoul\","));
    try {
      // "age" is not an accepted key, so it is rejected and never reaches the page.
      view.addInfo("age", "30");
      fail();
    } catch (IllegalArgumentException expected) {
      assertFalse(core.buildHtml().contains("age"));
    }
  }

  @Test
  public void stopHoldsRequestsUntilStart() throws Exception {
    show();
    view.start();
    settle();
    assertTrue(answered());
    view.stop();
    assertFalse(view.isAutoRefresh());
    // Three full intervals pass while stopped, proving no timer is still pending.
    advance(3 * INTERVAL);
    assertFalse(answered());
    view.start();
    settle();
    assertTrue(view.isAutoRefresh());
    advance(INTERVAL); // what was left of the delay when it stopped
    assertTrue(answered());
  }

  @Test
  public void aHiddenWindowPausesAndKeepsWhatIsLeftOfTheDelay() throws Exception {
    show();
    view.start();
    settle();
    assertTrue(answered());
    advance(10_000);
    view.dispatchWindowVisibilityChanged(View.GONE);
    advance(3 * INTERVAL);
    assertFalse(answered());
    view.dispatchWindowVisibilityChanged(View.VISIBLE);
    settle();
    // With INTERVAL 10_000 ms already used before hiding, one second short of the remainder must
    // still give no answer.
    advance(INTERVAL - 10_000 - 1_000);
    assertFalse(answered());
    advance(1_000);
    assertTrue(answered());
  }

  @Test
  public void destroyEmptiesTheView() throws Exception {
    show();
    view.destroy();
    assertEquals(0, view.getChildCount());
  }

  @Test
  public void tuningChangesThePrioritiesAndFadesIn() throws Exception {
    view.setThreadPriority(Thread.MAX_PRIORITY);
    assertEquals(Thread.MAX_PRIORITY, view.getThreadPriority());
    // The priority also reaches the thread behind the worker handler's looper.
    assertEquals(Thread.MAX_PRIORITY, core.workerHandler.getLooper().getThread().getPriority());
    view.setWebViewRenderPriority(WebSettings.RenderPriority.HIGH);
    assertEquals(WebSettings.RenderPriority.HIGH, view.getWebViewRenderPriority());

    view.useAnimation(true);
    show();
    view.start();
    settle();
    assertTrue(answered());
    // After a successful answer only the front web view has faded in; the image view gets its
    // animation once refresh reports ERROR_INTERNAL.
    assertFalse(shadowOf(core.frontWebView).getAnimations().isEmpty());
    assertTrue(shadowOf(core.imageView).getAnimations().isEmpty());
    refresh(MobileAdView.ERROR_INTERNAL);
    assertFalse(shadowOf(core.imageView).getAnimations().isEmpty());
  }
}
