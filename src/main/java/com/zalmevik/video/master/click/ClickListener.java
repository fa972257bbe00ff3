/*
 * Adapts a View click into a ClickCallback call that carries the fixed position given at
 * construction, so one callback can serve many views and tell them apart by that number.
 */
package com.zalmevik.video.master.click;

import android.view.View;

public final class ClickListener implements android.view.View.OnClickListener {
    final ClickCallback callback;
    final int position;

    // 构造器
    public ClickListener(ClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onViewClick(position, v);
    }

    // 点击回调：传回编号与被点击的视图
    public interface ClickCallback {
        void onViewClick(int position, View view);
    }

}
