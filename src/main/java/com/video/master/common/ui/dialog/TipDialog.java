/*
 * Button dialog with one text body from R.layout.c8, tinted with R.color.lk; the setters change
 * the text, its gravity and its visibility once the constructor has built the views.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalmevik.video.master.R;

public class TipDialog extends ButtonDialog {
    private TextView contentText;

    public TipDialog(Activity activity, boolean showClose) {
        super(activity, showClose);
    }

    @Override
    protected void fillContent(RelativeLayout relativeLayout) {
        LayoutInflater.from(this.activity).inflate(R.layout.c8, relativeLayout, true);
        // Found through the dialog's window because inflate attached the layout; the assignment
        // survives since contentText has no field initializer.
        this.contentText = findViewById(R.id.hh);
        this.contentText.setTextColor(ContextCompat.getColor(this.activity, R.color.lk));
    }

    public void setTextGravity(int gravity) {
        this.contentText.setGravity(gravity);
    }

    public void setTextRes(int resId) {
        this.contentText.setText(resId);
    }

    public void setText(String text) {
        this.contentText.setText(text);
    }

    public void setTextVisibility(int visibility) {
        this.contentText.setVisibility(visibility);
    }
}
