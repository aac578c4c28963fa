/*
 * Short-lived activity that passes its launching intent to the WeChat module and finishes at once,
 * showing nothing.
 */
package com.calvoto.ggdr.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WeChatModule.handleIntent(getIntent());
    finish();
  }
}
