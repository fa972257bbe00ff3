/*
 * Extends the round progress button with a VIP look and a use-in-video label. initViews binds the
 * inherited percent text, progress, background and default views, plus the label. setState records
 * the vip and in-video flags and applies them at once. Each state override hides the label, runs
 * the parent's state change, then reapplies the VIP icon and background, and that background step
 * shows the label instead of the percent text whenever vip is set.
 */
package com.video.master.function.materialstore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.edit.view.ProgressLayout;
import com.video.master.function.edit.view.ProgressRoundButton;
import com.zalmevik.video.master.R;

public class MaterialProgressRoundButton extends ProgressRoundButton {

    private boolean vip;
    private boolean inVideo;
    private TextView useInVideoLabel;

    public MaterialProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For premium items, the label replaces the percent text and both backgrounds switch to the
     * premium drawable.
     */
    private void setBackGround(boolean premium) {
        if (premium) {
            useInVideoLabel.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.GONE);
            defaultView.setBackgroundResource(R.drawable.a9c);
            backgroundView.setBackgroundResource(R.drawable.a9c);
        } else {
            useInVideoLabel.setVisibility(View.GONE);
            percentText.setVisibility(View.VISIBLE);
            defaultView.setBackgroundResource(R.drawable.bl);
            backgroundView.setBackgroundResource(R.drawable.bl);
        }
    }

    private void setVipSignVisibility(boolean premium) {
        Drawable drawable = getResources().getDrawable(R.drawable.aha);
        Drawable sign = premium ? drawable : null;
        // A null drawable clears the left icon, so non-VIP items show plain text.
        percentText.setCompoundDrawablesWithIntrinsicBounds(sign, null, null, null);
    }

    @Override
    public void setIdleState() {
        useInVideoLabel.setVisibility(View.GONE);
        percentText.setVisibility(View.VISIBLE);
        super.setIdleState();
        setVipSignVisibility(vip);
        setBackGround(vip);
    }

    @Override
    public void setFinishedState() {
        useInVideoLabel.setVisibility(View.GONE);
        percentText.setVisibility(View.VISIBLE);
        super.setFinishedState();
        setVipSignVisibility(vip);
        setBackGround(vip);
        // The condition reduces to vip, so every finished VIP item shows the label with the
        // use-in-video text.
        if (vip && inVideo || vip) {
            useInVideoLabel.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.GONE);
            useInVideoLabel.setText(context.getResources().getString(R.string.material_store_use_in_video));
        }
    }

    @Override
    public void setLoadingState() {
        useInVideoLabel.setVisibility(View.GONE);
        percentText.setVisibility(View.VISIBLE);
        super.setLoadingState();
        // The VIP icon is hidden while loading, yet setBackGround(vip) still swaps in the label
        // for VIP items.
        setVipSignVisibility(false);
        setBackGround(vip);
    }

    @Override
    protected void initViews() {
        percentText = (TextView) findViewById(R.id.aaa);
        progressLayout = (ProgressLayout) findViewById(R.id.aa9);
        backgroundView = findViewById(R.id.aa_);
        defaultView = findViewById(R.id.aa8);
        percentText.setText(context.getResources().getString(R.string.choose_emoji_download_text));
        progressView = findViewById(R.id.aa6);
        useInVideoLabel = findViewById(R.id.aab);
    }

    public void setState(boolean vipState, boolean useInVideoState) {
        vip = vipState;
        inVideo = useInVideoState;
        setBackGround(vipState);
        setVipSignVisibility(vipState);
        if (vip && inVideo) {
            // With both flags set, the label shows the download text until setFinishedState
            // replaces it.
            useInVideoLabel.setText(context.getResources().getString(R.string.choose_emoji_download_text));
        }
    }

    /**
     * Forces the label in place of the percent text without changing the stored flags.
     */
    public void showUseInVideoLabel() {
        useInVideoLabel.setVisibility(VISIBLE);
        percentText.setVisibility(GONE);
    }
}
