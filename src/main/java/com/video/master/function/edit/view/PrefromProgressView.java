/*
 * Overlay shown while a task runs, with a percentage, a cancel button and a hint that the task is
 * slow. Only the single-argument constructor inflates the layout and finds the child views that
 * the other methods use. setProgess wraps its view updates in a Runnable for
 * WorkerThreads.runOnMain and fades in the cancel button on the first update. After five seconds
 * with less than a quarter done, it records an estimated total time and shows the hint. Cancel
 * detaches the view from its parent and then reports the cancel mode to the listener.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.master.application.WorkerThreads;
import com.zalmevik.video.master.R;

public class PrefromProgressView extends ConstraintLayout {
    private TextView percentText;
    private ProgressBar progressBar;
    private View slowHint;
    private long startTime;
    private float assumeTime = 0;
    private View cancelButton;
    private CancelListener cancelListener;
    private View rootView;

    public PrefromProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startTime = 0L;
    }

    public PrefromProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startTime = 0L;
    }

    public PrefromProgressView(Context context) {
        super(context);
        startTime = 0L;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(context.getResources().getColor(R.color.kg));
        rootView = LayoutInflater.from(context).inflate(R.layout.cv, this, true);
        progressBar = rootView.findViewById(R.id.a8l);
        cancelButton = rootView.findViewById(R.id.a8i);
        percentText = rootView.findViewById(R.id.a8k);
        percentText.setText("0%");
        slowHint = rootView.findViewById(R.id.a8m);
        // The empty listener makes the overlay consume taps so that views beneath it do not
        // receive them.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ViewGroup tempView = (ViewGroup) getParent();
                tempView.removeView(PrefromProgressView.this);
                // setCancel must have been called before the button can be tapped; the listener
                // receives the mode "1".
                cancelListener.onCancel("1");
            }
        });
        // The slow-task timer starts when the view is built, not at the first progress update.
        startTime = System.currentTimeMillis();
    }

    public float getAssumeTime() {
        // Without an estimate the method reports five seconds.
        if (assumeTime == 0) {
            return 5f;
        }
        return assumeTime;
    }

    public int getProgess() {
        return progressBar.getProgress();
    }

    public void setCancel(CancelListener listener) {
        cancelListener = listener;
    }

    public void setProgess(final float progress) {
        WorkerThreads.runOnMain(new Runnable() {
            public void run() {
                // While the cancel button is GONE it is made visible at zero alpha and faded in
                // over 200 ms, so the fade happens only once.
                if (cancelButton.getVisibility() == View.GONE) {
                    cancelButton.setAlpha(0.0F);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.animate().alpha(1.0F).setDuration(200L)
                            .setInterpolator(new DecelerateInterpolator()).start();
                }
                // progress is a fraction from 0 to 1. Example: 0.456 sets the bar to 45 and the
                // text to "45%".
                progressBar.setProgress((int) (progress * 100.0F));
                percentText.setText((int) Math.floor((progress * 100.0F)) + "%");
                // Example: 6000 ms elapsed at progress 0.2 gives 6000 / 1000 / 0.2 = 30 seconds
                // total. The estimate is recomputed on every such update until progress reaches
                // 0.25.
                if (System.currentTimeMillis() - startTime >= 5000L && progress < 0.25F) {
                    assumeTime = System.currentTimeMillis() - startTime;
                    assumeTime = assumeTime / 1000;
                    assumeTime = assumeTime / progress;
                    slowHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public interface CancelListener {
        void onCancel(String cancelMode);
    }
}
