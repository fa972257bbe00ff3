/*
 * Button dialog with a single text body from R.layout.c8. Each dismissal records the confirmed
 * flag through PermissionStats before the base class reports and clears it.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.permission.PermissionStats;
import com.video.master.common.ui.AutofitTextView.AutofitTextView;
import com.zalmevik.video.master.R;

public class MessageDialog extends ButtonDialog {
    private TextView contentText;

    public MessageDialog(Activity activity, boolean showClose) {
        super(activity, showClose);
    }

    @Override
    protected void fillContent(RelativeLayout relativeLayout) {
        // Below Android 6.0 (API 23) the confirm view is hidden, which leaves only the cancel
        // button; both are reached through the content area's parent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ((ViewGroup) relativeLayout.getParent()).findViewById(R.id.hb).setVisibility(View.GONE);
            AutofitTextView cancelText = ((ViewGroup) relativeLayout.getParent()).findViewById(R.id.ha);
        }
        LayoutInflater.from(this.activity).inflate(R.layout.c8, relativeLayout, true);
        // The dialog's findViewById searches the whole window, so it finds the layout that was
        // just attached.
        this.contentText = findViewById(R.id.hh);
    }

    public void setTextGravity(int gravity) {
        this.contentText.setGravity(gravity);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Must run before super.onDismiss, which resets confirmed to false.
        PermissionStats.recordResult(this.confirmed);
        super.onDismiss(dialogInterface);
    }

    public void setTextRes(int resId) {
        this.contentText.setText(resId);
    }
}
