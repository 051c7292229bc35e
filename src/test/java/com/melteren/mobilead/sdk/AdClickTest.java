/*
 * Tests what a click on a shown ad does. Before each test the view is shown, started and answered
 * once, so there is a loaded ad to click. Each click goes through the service, and the test checks
 * the report hits and the next activity the application was asked to start. WEB clicks open
 * according to the URL scheme. LAUNCH_ANDROID_APP clicks launch an installed app, or fall back to
 * a market page or a download URL.
 */
package com.melteren.mobilead.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdClickTest extends AdViewTestBase {
  /**
   * Click type numbers as the ad script sends them; they match AdType's values.
   */
  private static final int WEB = 0;
  private static final int LAUNCH_ANDROID_APP = 1;
  private static final String APP_INTENT = "intent://open#Intent;scheme=exampleapp;package=com.example.app;end";

  private Application application;

  @Before
  public void showAd() throws Exception {
    application = activity.getApplication();
    show();
    view.start();
    settle();
    answered();
  }

  /**
   * Returns the next intent the application was asked to start, or null if the click started
   * nothing.
   */
  private Intent click(int type, String landing, String download) throws Exception {
    service.click(view, type, landing, download);
    settle();
    return shadowOf(application).getNextStartedActivity();
  }

  @Test
  public void aWebClickIsReportedAndOpensItsLandingInTheBrowser() throws Exception {
    Intent opened = click(WEB, "https://landing.example/page", "");
    assertEquals(1, service.hits("/report"));
    assertEquals(MobileAdBrowserActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("https://landing.example/page", opened.getStringExtra("URL"));
    assertFalse(opened.getBooleanExtra("APPLAUNCH", true));
  }

  @Test
  public void webLandingsOpenByTheirScheme() throws Exception {
    Intent dial = click(WEB, "tel:0212345678", "");
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:0212345678", dial.getDataString());
    assertEquals("market://details?id=com.example.app",
        click(WEB, "market://details?id=com.example.app", "").getDataString());
    Intent app = click(WEB, APP_INTENT, "");
    assertEquals("com.example.app", app.getPackage());
    assertEquals("exampleapp://open", app.getDataString());
    assertEquals("other://page", click(WEB, "other://page", "").getDataString());
    assertEquals(4, service.hits("/report"));

    // The i. extra expects an int and many is not a number, so no activity starts, and the next
    // refresh still comes one interval later.
    assertNull(click(WEB, "intent:#Intent;i.count=many;end", "")); // a failure is logged
    advance(INTERVAL);
    assertTrue(answered()); // and the refresh goes on
  }

  @Test
  public void withoutADialerATelErrorIsShown() throws Exception {
    // Makes an intent that no activity resolves fail to start, as on a device with no dialer.
    shadowOf(application).checkActivities(true);
    click(WEB, "tel:0212345678", "");
    assertEquals("TEL ERROR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
  }

  @Test
  public void appLaunchClicksLaunchAnInstalledAppOrOpenItsDownload() throws Exception {
    Intent installed = Intent.parseUri(APP_INTENT, Intent.URI_INTENT_SCHEME);
    installed.setComponent(null);
    // Registers an activity for the app intent, so the app counts as installed.
    install(installed);
    assertEquals("exampleapp://open", click(LAUNCH_ANDROID_APP, APP_INTENT, "").getDataString());
    assertEquals(1, service.hits("/report"));

    String missing = "intent://open#Intent;scheme=missingapp;package=com.example.missing;end";
    // Without the app, the package becomes a market details link, and the click is reported to
    // /report_dn instead of /report.
    assertEquals("market://details?id=com.example.missing", click(LAUNCH_ANDROID_APP, missing, "").getDataString());
    assertEquals(1, service.hits("/report_dn"));

    // A plain URI with no app falls back to the download URL, which opens in the in-app browser.
    Intent download = click(LAUNCH_ANDROID_APP, "missingapp://open", "https://download.example/app");
    assertEquals("https://download.example/app", download.getStringExtra("URL"));
    assertEquals(2, service.hits("/report_dn"));

    install(new Intent(Intent.ACTION_VIEW, Uri.parse("https://launch.example/app")));
    // An app handles the https link, so the browser opens with APPLAUNCH set and the download
    // passed along; /report stays at 1.
    Intent appLaunch = click(LAUNCH_ANDROID_APP, "https://launch.example/app", "market://details?id=com.example.app");
    assertEquals("https://launch.example/app", appLaunch.getStringExtra("URL"));
    assertTrue(appLaunch.getBooleanExtra("APPLAUNCH", false));
    assertEquals("market://details?id=com.example.app", appLaunch.getStringExtra("DOWNLOAD"));
    assertEquals(1, service.hits("/report"));
  }
}
