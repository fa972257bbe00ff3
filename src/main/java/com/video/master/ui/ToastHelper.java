/*
 * Shows a centered toast with a custom layout and hides it after durationMs (3000 ms). showMessage
 * sets the text and posts a show message and a delayed hide message to a Handler on the
 * constructing thread's looper. dismiss cancels both the toast and any pending messages.
 */
package com.video.master.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.video.master.function.edit.view.SpecifiedTextView;
import com.zalmevik.video.master.R;

public class ToastHelper {
   private long durationMs; // 显示时长
   private Toast toast;
   private SpecifiedTextView messageView;
   private Handler handler;

   public ToastHelper(Context ctx) {
      this.durationMs = 3000L;
      this.toast = new Toast(ctx);
      this.toast.setGravity(17, 0, 0);
      this.toast.setDuration(Toast.LENGTH_LONG);
      // 自定义吐丝布局
      View toastView = LayoutInflater.from(ctx).inflate(R.layout.cw, null);
      this.messageView = toastView.findViewById(R.id.i0);
      this.toast.setView(toastView);
      this.handler = new Handler(Looper.myLooper()) {
         @Override
         public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
               case 0: // 展示
                  toast.show();
                  return;
               case 1: // 隐藏
                  toast.cancel();
                  return;
               default:
                  return;
            }
         }
      };
   }

   public void dismiss() {
      this.toast.cancel();
      // Removing the queued messages stops a pending show from bringing the toast back after
      // dismiss.
      this.handler.removeMessages(0);
      this.handler.removeMessages(1);
   }

   public void showMessage(String tipMsg) {
      this.messageView.setText(tipMsg);
      // Dropping the pending hide first makes each new message restart the countdown; for example,
      // messages at 0 and 2000 hide at 5000.
      this.handler.removeMessages(1);
      this.handler.sendEmptyMessageDelayed(1, this.durationMs);
      this.handler.sendEmptyMessage(0);
   }
}
