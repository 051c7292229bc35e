/*
 * Bridges the ad WebView's JavaScript to the container. Each prompt() call is posted to the
 * container's worker handler as a PromptRunnable and confirmed at once, while console messages go
 * to the debug log.
 */
package com.melteren.mobilead.sdk;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdChromeClient
  extends WebChromeClient
{
  MobileAdContainer owner;
  
  AdChromeClient(MobileAdContainer container)
  {
    this.owner = container;
  }
  
  public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
  {
    this.owner.workerHandler.post(new PromptRunnable(this, message, defaultValue));
    // Confirming the prompt and returning true marks it as handled, so no prompt dialog is shown
    // to the page.
    result.confirm();
    
    return true;
  }
  
  public final void onConsoleMessage(String message, int lineNumber, String sourceID)
  {
    Log.d("MOBILEAD", new StringBuilder().append("CONSOLE:").append(message).append(" -- From line ").append(lineNumber).append(" of ").append(sourceID).toString());
  }
}
