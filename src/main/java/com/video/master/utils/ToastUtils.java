/*
 * Shows toasts through one shared Toast instance, created with the first caller's context and then
 * reused with new text. Static fields remember the last message and times, so repeats of the same
 * text reuse the existing toast while a new text replaces it; showToastOnUiThread routes calls
 * from other threads onto the main thread.
 */
package com.video.master.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    protected static Toast toast;
    private static long lastShowTime = 0;
    private static long currentShowTime = 0;
    private static String lastMessage;

    public static void showToastResId(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String strTip) {
        // The first call does not record lastMessage, so the next call takes the setText branch
        // even for identical text.
        if (toast == null) {
            toast = Toast.makeText(context, strTip, Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentShowTime = System.currentTimeMillis();
            if (strTip.equals(lastMessage)) {
                // Identical text is shown again only when the clock has advanced since
                // lastShowTime.
                if (currentShowTime - lastShowTime > 0) {
                    toast.show();
                }
            } else {
                lastMessage = strTip;
                toast.setText(strTip);
                toast.show();
            }
        }
        // Runs on every path; after the first call currentShowTime is still 0, so lastShowTime
        // becomes 0 here.
        lastShowTime = currentShowTime;
    }

    public static void showToastOnUiThread(final Activity context, final String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast(context, message);
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, message);
                }
            });
        }
    }
}
