/*
 * Builds, in code, a vertical stack of a title, a horizontal progress bar, a percent label and a
 * description. setProgress clamps a 0..1 fraction and updates the bar and the label together, and
 * the title and description texts can be replaced.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.video.master.R;

/**
 * In-page progress card shown while a video is generated: a title, a percent bar and a line of
 * text. Progress runs from 0 to 1.
 */
public class GenerateVideoProgressDialog extends LinearLayout {
    /**
     * Bar scale: 1000 steps give tenths of a percent, while the label shows whole percents.
     */
    private static final int MAX = 1000;

    private final TextView titleView;
    private final ProgressBar progressBar;
    private final TextView percentView;
    private final TextView textView;
    private float progress;

    public GenerateVideoProgressDialog(Context context) {
        this(context, null);
    }

    public GenerateVideoProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setText(R.string.generate_video_please_stay);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(MAX);
        percentView = new TextView(context);
        textView = new TextView(context);
        textView.setText(R.string.generate_video_desc);
        addView(titleView);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(percentView);
        addView(textView);
        // Starts the bar and the label at 0%.
        setProgress(0f);
    }

    /**
     * Values outside 0..1 are clamped.
     */
    public void setProgress(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        // E.g. 0.4567 sets the bar to 457 of 1000 and the label to "46%".
        progressBar.setProgress(Math.round(progress * MAX));
        percentView.setText(Math.round(progress * 100) + "%");
    }

    public float getProgress() {
        return progress;
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    public void setDialogText(String text) {
        textView.setText(text);
    }
}
