/*
 * Callback that receives each result code: 0 when an ad arrives, or an error code.
 */
package com.melteren.mobilead.sdk;

public interface MobileAdListener
{
  void onReceive(int resultCode);
}
