/*
 * Runs one message sent by the ad script. The key picks a MessageType, and the value goes to
 * handleMessage on the chrome client's owner.
 */
package com.melteren.mobilead.sdk;

import android.util.Log;

import org.json.JSONException;

final class PromptRunnable
  implements Runnable
{
  private AdChromeClient client;
  private String key;
  private String value;
  
  PromptRunnable(AdChromeClient chromeClient, String key, String value)
  {
    this.client = chromeClient;
    this.key = key;
    this.value = value;
  }
  
  public final void run()
  {
    MessageType type = MessageType.fromKey(this.key);
    // Keys are matched against the lowercased type names, so only refresh and click are
    // recognised; any other key is logged and dropped.
    if (type == null)
    {
      Log.e("MOBILEAD", new StringBuilder().append("ERROR:Unknown message(").append(this.key).append(")").toString());
      return;
    }
    try
    {
      this.client.owner.handleMessage(type, this.value);
    }
    catch (JSONException e)
    {
      Log.e("MOBILEAD", new StringBuilder().append("ERROR:").append(e.getMessage()).toString());
    }
  }
}
