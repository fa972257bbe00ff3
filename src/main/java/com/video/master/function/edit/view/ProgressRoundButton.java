/*
 * Base class for a download-style button with three looks: idle text, loading with a clipped
 * progress fill and a percentage, and finished with a "use" label. Subclasses fill the protected
 * view fields in initViews, which runs after inflation, and every state method depends on those
 * fields. setLoadingState disables the button, while setStateText and setFinishedState enable it
 * again. Only setFinishedState sets the finished flag, and no method here clears it.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalmevik.video.master.R;

public abstract class ProgressRoundButton extends FrameLayout {
    protected TextView percentText;
    protected ProgressLayout progressLayout;
    protected View defaultView;
    protected View backgroundView;
    protected View progressView;
    protected Context context;

    private boolean finished = false;

    protected abstract void initViews();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so subclasses look them up here.
        initViews();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        percentText.setEnabled(enabled);
        progressLayout.setEnabled(enabled);
        defaultView.setEnabled(enabled);
        progressView.setEnabled(enabled);
    }

    public void setStateText(int id) {
        setEnabled(true);
        percentText.setText(id);
        defaultView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    public void setIdleState() {
        setStateText(R.string.choose_emoji_download_text);
    }

    public void setFinishedState() {
        setEnabled(true);
        // Progress 1 makes the fill draw in full and sets the text to "100%" just before the label
        // replaces it.
        setProgress(1);
        finished = true;
        percentText.setText(context.getResources().getString(R.string.material_store_use_in_video));
        defaultView.setVisibility(View.GONE);
        // backgroundView is only used here, so any subclass that reaches the finished state must
        // have assigned it.
        backgroundView.setBackground(ContextCompat.getDrawable(context, R.drawable.bj));
        percentText.setTextColor(ContextCompat.getColor(context, R.color.lk));
        progressLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void setLoadingState() {
        setEnabled(false);
        percentText.setText("0%");
        defaultView.setVisibility(View.GONE);
        // Resetting to 0 clips the fill away completely until the first progress update arrives.
        progressLayout.setProgress(0);
        progressLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public boolean isFinished() {
        return finished;
    }

    public ProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public ProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    public void setProgress(float progress) {
        progressLayout.setProgress(progress);
        // Example: 0.375 fills 37.5% of the width and shows "37%", because the cast truncates.
        percentText.setText(((int) (progress * 100)) + "%");
    }
}
