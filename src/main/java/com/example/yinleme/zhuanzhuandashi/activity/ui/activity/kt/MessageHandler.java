/*
 * Handler subclass used by AllFileActivity; handleMessage checks that the message is non-null and
 * passes it to the base Handler.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.os.Handler;
import android.os.Message;

import kotlin.jvm.internal.Intrinsics;

public final class MessageHandler extends Handler {
   @Override
   public void handleMessage(Message msg) {
      Intrinsics.checkNotNullParameter(msg, "msg");
      super.handleMessage(msg);
      int what = msg.what;
   }
}
