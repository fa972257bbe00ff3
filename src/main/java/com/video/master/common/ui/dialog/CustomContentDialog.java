/*
 * Button dialog whose content area holds the R.layout.c9 layout; setContentText fills its main
 * text view, which exists once the constructor returns.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.video.master.R;

public class CustomContentDialog extends ButtonDialog {
    protected TextView contentText;
    protected ViewGroup contentView;

    public CustomContentDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void fillContent(RelativeLayout relativeLayout) {
        // With attachToRoot true, inflate returns relativeLayout itself, so the text views are
        // searched inside the content area.
        this.contentView = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.c9, relativeLayout, true);
        this.contentText = this.contentView.findViewById(R.id.hi);
        TextView extraText = this.contentView.findViewById(R.id.hj);
    }

    public void setContentText(String text) {
        this.contentText.setText(text);
    }
}
