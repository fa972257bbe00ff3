/*
 * Shows a message view as a separate application window over the activity, using the activity's
 * WindowManager. createView must run first, because it builds the layout params and inflates the
 * content view that setMessage, show, playScaleAnimation and dismiss all use. show removes the
 * view first if it already has a parent and then adds it again. dismiss removes it and records the
 * error instead of throwing when the window manager does not hold it. A Back key press on the
 * focused content posts a NoOpTask on the event bus.
 */
package com.video.master.function.edit.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.shot.event.NoOpTask;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

public class FloatingWindowTip {
    private Activity activity;

    public FloatingWindowTip(Activity activity) {
        this.activity = activity;
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View contentView;
    private TextView messageView;

    public void dismiss() {
        if (contentView != null) {
            try {
                windowManager.removeView(contentView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void createView(ViewGroup parent) {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds pass to windows behind it.
        // With the width and height set to the screen size below, the window spans the whole
        // screen area.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.width = DensityUtils.getScreenWidth(WowApplication.getApp());
        layoutParams.height = DensityUtils.getScreenHeight(WowApplication.getApp());
        contentView = LayoutInflater.from(WowApplication.getApp())
                .inflate(R.layout.bj, parent, false);
        messageView = contentView.findViewById(R.id.aka);
        // The view has to be focusable in touch mode to take focus and receive key events such as
        // Back.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    EventBusHelper.getBus().post(new NoOpTask());
                }
                // Returning false leaves the key unconsumed, so Back still goes on to its normal
                // handling after the event is posted.
                return false;
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        // The view is removed before it is added because addView throws for a view that is already
        // attached to the window manager.
        if (contentView.getParent() != null) {
            windowManager.removeView(contentView);
        }
        windowManager.addView(contentView, layoutParams);
    }

    public void playScaleAnimation() {
        // The message scales from zero to full size around its own center over 500 ms, and
        // fill-after keeps it at full size once the animation ends.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        messageView.startAnimation(animation);
    }
}
