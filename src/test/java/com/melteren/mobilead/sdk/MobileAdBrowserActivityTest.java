/*
 * Tests MobileAdBrowserActivity opened with an app-launch intent that carries a landing URL,
 * /report and /report_dn URLs on the test ad service, and a download URL. The tests call the web
 * view's client and chrome client directly. They check page progress, the control bar buttons and
 * the back key, and the three items of the more-options menu. They also check where each kind of
 * link goes: kept in the browser, handed to another app, or replaced by a store or download page
 * when nothing can handle it.
 */
package com.melteren.mobilead.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import com.melteren.mobilead.adservice.AdServiceStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MobileAdBrowserActivityTest {
  private static final String URL = "https://landing.example/page";

  private AdServiceStandIn service; // serves the app-launch reports
  private Application application;
  private MobileAdBrowserActivity activity;
  private ShadowWebView webView;
  private WebViewClient client;

  @Before
  public void openBrowser() throws Exception {
    service = new AdServiceStandIn(30_000);
    application = RuntimeEnvironment.getApplication();
    // APPLAUNCH with both report URLs lets app launches and downloads reach the service; cid=1 is
    // just a query value.
    Intent intent = new Intent(application, MobileAdBrowserActivity.class)
        .putExtra("URL", URL)
        .putExtra("APPLAUNCH", true)
        .putExtra("REPORT_APPLAUNCH", service.address() + "/report?cid=1")
        .putExtra("REPORT_DOWNLOAD", service.address() + "/report_dn?cid=1")
        .putExtra("DOWNLOAD", "https://download.example/app");
    // setup() runs the activity through create, start and resume, so the web view has already
    // loaded the URL.
    activity = Robolectric.buildActivity(MobileAdBrowserActivity.class, intent).setup().get();
    webView = shadowOf(activity.webView);
    client = webView.getWebViewClient();
  }

  @After
  public void closeService() {
    service.close();
  }

  /**
   * The root's third child is the control bar; index 3 opens more options and index 5 closes.
   */
  private View controlBarButton(int index) {
    ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    return ((ViewGroup) root.getChildAt(2)).getChildAt(index);
  }

  private Intent nextStarted() {
    return shadowOf(application).getNextStartedActivity();
  }

  @Test
  public void thePageLoadsWithProgressAndTheButtonsDriveTheWebView() {
    assertEquals(URL, webView.getLastLoadedUrl());
    // The bar is visible from page start to page finish, and its value comes from the chrome
    // client.
    client.onPageStarted(activity.webView, URL, null);
    assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    webView.getWebChromeClient().onProgressChanged(activity.webView, 40);
    assertEquals(40, activity.progressBar.getProgress());
    client.onPageFinished(activity.webView, URL);
    assertEquals(View.GONE, activity.progressBar.getVisibility());

    // Two history entries, so goBack and goForward have somewhere to go.
    webView.pushEntryToHistory(URL);
    webView.pushEntryToHistory("https://landing.example/next");
    activity.backButton.performClick();
    activity.forwardButton.performClick();
    activity.reloadButton.performClick();
    assertEquals(1, webView.getGoBackInvocations());
    assertEquals(1, webView.getGoForwardInvocations());
    assertEquals(1, webView.getReloadInvocations());
    // The back key returns true, meaning it is consumed, and steps the web view back instead of
    // leaving.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(2, webView.getGoBackInvocations());
    controlBarButton(5).performClick(); // close
    assertTrue(activity.isFinishing());
  }

  @Test
  public void theMoreMenuCopiesOpensAndReloadsTheUrl() {
    controlBarButton(3).performClick();
    // Item 0 copies the current URL to the clipboard.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    controlBarButton(3).performClick();
    // Item 1 hands the URL to another app in a new task.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent opened = nextStarted();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(URL, opened.getDataString());
    assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    controlBarButton(3).performClick();
    // Item 2 reloads the page.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    assertEquals(1, webView.getReloadInvocations());
  }

  @Test
  public void linksLeaveTheBrowserForTheDialerTheMarketOrTheApp() throws Exception {
    // An http link stays in the browser (false); tel: goes to the dialer, and true means the link
    // was handled here.
    assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://landing.example/next"));
    assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:0212345678"));
    assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
    client.shouldOverrideUrlLoading(activity.webView, "market://details?id=com.example.app");
    assertEquals("market://details?id=com.example.app", nextStarted().getDataString());

    String appIntent = "intent://open#Intent;scheme=exampleapp;package=com.example.app;end";
    Intent installed = Intent.parseUri(appIntent, Intent.URI_INTENT_SCHEME);
    installed.setComponent(null);
    AdViewTestBase.install(installed);
    // The installed app is launched with the parsed intent's data.
    client.shouldOverrideUrlLoading(activity.webView, appIntent);
    assertEquals("exampleapp://open", nextStarted().getDataString());
    AdViewTestBase.install(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("otherapp://open")));
    client.shouldOverrideUrlLoading(activity.webView, "otherapp://open");
    assertEquals("otherapp://open", nextStarted().getDataString());
    // Two of the four links that left the browser were reported.
    assertEquals(2, service.hits("/report"));
  }

  @Test
  public void withoutTheAppOrAMarketTheDownloadOrStorePageLoads() throws Exception {
    // With nothing able to resolve an intent, each link falls back to a page loaded in the browser
    // itself.
    shadowOf(application).checkActivities(true);
    client.shouldOverrideUrlLoading(activity.webView, "market://details?id=com.example.app");
    // A market link becomes the store's web details page for the same id.
    assertEquals("http://play.google.com/store/apps/details?id=com.example.app", webView.getLastLoadedUrl());
    client.shouldOverrideUrlLoading(activity.webView, "intent://open#Intent;scheme=missingapp;package=com.example.missing;end");
    assertEquals("http://play.google.com/store/apps/details?id=com.example.missing", webView.getLastLoadedUrl());
    // A plain app URI with no app loads the DOWNLOAD extra.
    client.shouldOverrideUrlLoading(activity.webView, "missingapp://open");
    assertEquals("https://download.example/app", webView.getLastLoadedUrl());
    // Two of the three fallbacks are reported as downloads.
    assertEquals(2, service.hits("/report_dn"));
  }
}
