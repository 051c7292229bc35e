/*
 * Stand-in for the ad service, which can't be had here: its ad server and the script that the SDK's
 * request page loads. Under Robolectric the SDK's web views run no script, so this class plays it. It
 * reads the request page that the SDK loaded into a web view and answers through that web view's
 * chrome client, as the script's sendToApp(key, value), that is prompt(key, value), does. The report
 * URLs of its clicks point at its own HTTP server on 127.0.0.1, which counts the hits per path.
 */
package com.melteren.mobilead.adservice;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

public final class AdServiceStandIn {
  private static final int ERROR_INVALID_REQUEST = 102;

  private final HttpServer server;
  private final Map<String, Integer> hits = new ConcurrentHashMap<>();
  private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
  private final int interval;
  private String channelId = "";
  private boolean test;

  /** Starts the report server; each answer asks for a refresh after {@code interval} ms. */
  public AdServiceStandIn(int interval) throws IOException {
    this.interval = interval;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
  }

  /**
   * Answers the request page that the SDK loaded and that got no answer yet: ret 0 for a channel id,
   * ERROR_INVALID_REQUEST for none. Returns false when no page waits.
   */
  public boolean answer(View adView) throws JSONException {
    for (WebView webView : webViews(adView, new ArrayList<>())) {
      ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
      if (page != null && answered.add(page)) {
        channelId = find(page.data, "cid:\"([^\"]*)\"");
        test = Boolean.parseBoolean(find(page.data, "test:(\\w+)"));
        int ret = channelId.isEmpty() ? ERROR_INVALID_REQUEST : 0;
        send(webView, "refresh", new JSONObject().put("ret", ret).put("interval", interval).toString());
        return true;
      }
    }
    return false;
  }

  /** Clicks the shown ad: sends the click with report URLs on this server. */
  public void click(View adView, int type, String landing, String download) throws JSONException {
    String query = "?cid=" + channelId + "&test=" + test;
    JSONObject click = new JSONObject()
        .put("type", type)
        .put("report", encode(address() + "/report" + query))
        .put("report_dn", encode(address() + "/report_dn" + query))
        .put("landing", encode(landing))
        .put("download", encode(download));
    for (WebView webView : webViews(adView, new ArrayList<>())) {
      if (webView.getVisibility() == View.VISIBLE) {
        send(webView, "click", click.toString());
        return;
      }
    }
    throw new IllegalStateException("no ad shown");
  }

  /** Sends a message to the SDK as the script's sendToApp(key, value) does. */
  public void send(WebView webView, String key, String value) {
    shadowOf(webView).getWebChromeClient()
        .onJsPrompt(webView, webView.getUrl(), key, value, new JsPromptResult(result -> {}));
  }

  public String address() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public int hits(String path) {
    return hits.getOrDefault(path, 0);
  }

  public void close() {
    server.stop(0);
  }

  private static List<WebView> webViews(View view, List<WebView> found) {
    if (view instanceof WebView) {
      found.add((WebView) view);
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        webViews(group.getChildAt(i), found);
      }
    }
    return found;
  }

  private static String find(String page, String regex) {
    Matcher matcher = Pattern.compile(regex).matcher(page);
    return matcher.find() ? matcher.group(1) : "";
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
