/*
 * Forwards a click to the abstract onThrottledClick only when more than intervalMs (400 ms by
 * default) has passed since the last forwarded click.
 */
package com.video.master.ui;

import android.view.View;

public abstract class ClickThrottleListener implements View.OnClickListener {
    private static int DEFAULT_INTERVAL_MS = 400;
    private int intervalMs; // 间隔时长,进点响应一次点击事件
    private long lastClickTime = 0;

   public ClickThrottleListener() {
      this(DEFAULT_INTERVAL_MS);
   }

   @Override
   public void onClick(View view) {
       long currentTimeMillis = System.currentTimeMillis();

       // Rejected clicks keep lastClickTime, so at 400 ms, clicks at 1000, 1300 and 1450 forward
       // only the first and the last.
       if (currentTimeMillis - this.lastClickTime > this.intervalMs) {
           this.lastClickTime = currentTimeMillis;
           this.onThrottledClick(view);
       }
   }

   public ClickThrottleListener(int intervalMs) {
      this.intervalMs = intervalMs;
   }

   public abstract void onThrottledClick(View view);
}
