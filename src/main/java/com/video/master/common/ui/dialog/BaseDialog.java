/*
 * Base for the app's dialogs that keeps the owning activity for string lookups. Every constructor
 * ends in the four-argument one, which applies the theme and decides whether a touch outside the
 * window cancels the dialog.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.zalmevik.video.master.R;

public abstract class BaseDialog extends Dialog {
    protected Activity activity;

    public BaseDialog(Activity activity) {
        this(activity, false);
    }

    protected String loadString(int resId) {
        return this.activity.getString(resId);
    }

    public void setLayoutSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public BaseDialog(Activity activity, int themeResId) {
        this(activity, themeResId, false);
    }

    public BaseDialog(Activity activity, boolean cancelable) {
        // Without a theme argument R.style.rg is used; without a cancelable argument, outside
        // touches do not cancel.
        this(activity, R.style.rg, cancelable);
    }

    public BaseDialog(Activity activity, int themeResId, boolean cancelable) {
        super(activity, themeResId);
        this.activity = activity;
        setCanceledOnTouchOutside(cancelable);
    }
}
