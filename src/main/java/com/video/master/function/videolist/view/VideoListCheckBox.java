/*
 * Check box drawn with two icons, one per state, and switched by setChecked either instantly or
 * with a 200 ms scale animation of the checked icon. One AnimatorSet is reused for every animated
 * change, and the icon that should disappear is hidden only in the animation's end callback.
 */
package com.video.master.function.videolist.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.video.master.R;

public class VideoListCheckBox extends RelativeLayout {
    public ImageView checkedIcon;
    public ImageView uncheckedIcon;
    /**
     * Shared by every animated setChecked call.
     */
    private AnimatorSet animator;

    public VideoListCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoListCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        RelativeLayout.inflate(context, R.layout.l3, this);
        checkedIcon = findViewById(R.id.a4z);
        uncheckedIcon = findViewById(R.id.a4y);
        animator = new AnimatorSet();
    }

    /**
     * During an animated change both icons stay visible while checkedIcon scales; if the animation
     * is cancelled, neither icon is hidden.
     */
    public void setChecked(boolean checked, boolean showAnim) {
        if (showAnim) {
            // checkedIcon must be visible in both directions: it grows in when checking and
            // shrinks away when unchecking.
            checkedIcon.setVisibility(VISIBLE);
            if (checked) {
                // Cancels a running animation, such as an unchecking shrink, before the set is
                // reused for the grow.
                animator.cancel();
                // Starting from scale 0, checkedIcon appears to grow from nothing while
                // uncheckedIcon stays visible until the end.
                animator.playTogether(
                        ObjectAnimator.ofFloat(checkedIcon, "scaleX", 0, 1),
                        ObjectAnimator.ofFloat(checkedIcon, "scaleY", 0, 1)
                );
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        checkedIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        uncheckedIcon.setVisibility(GONE);
                        checkedIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                // Shrinks checkedIcon from full size to 0; it is set GONE when the animation ends,
                // leaving its scale at 0.
                animator.playTogether(
                        ObjectAnimator.ofFloat(checkedIcon, "scaleX", 1, 0),
                        ObjectAnimator.ofFloat(checkedIcon, "scaleY", 1, 0)
                );
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        checkedIcon.setVisibility(VISIBLE);
                        uncheckedIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        checkedIcon.setVisibility(GONE);
                        uncheckedIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            animator.setDuration(200);
            animator.start();

        } else {
            if (checked) {
                // Scale is reset because an animated uncheck leaves checkedIcon at scale 0;
                // without this an instant check would show an icon with no size.
                checkedIcon.setScaleX(1);
                checkedIcon.setScaleY(1);
                checkedIcon.setVisibility(VISIBLE);
                uncheckedIcon.setVisibility(GONE);
            } else {
                // Scale is not touched here, since the icon is hidden anyway.
                checkedIcon.setVisibility(GONE);
                uncheckedIcon.setVisibility(VISIBLE);
            }
        }
    }
}
