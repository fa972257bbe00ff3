/*
 * Process-wide loading overlay: a 3x3 grid of coloured squares that shrink and regrow in a wave,
 * plus a retry icon, failure text and retry button for a failed load. getInstance has to be the
 * first access, because it stores the application context that the lazily created singleton needs
 * and then builds the views once. show attaches the overlay full-size to a parent and starts the
 * wave, and reset or hideWithAnimation detach it. The hidden flag is read each time a wave ends
 * and decides whether it loops, so the grid keeps animating only while the overlay is shown.
 */
package com.video.master.function.edit.text.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingOverlay extends RelativeLayout {

    /**
     * Application context shared by the singleton and every view it builds; once it is non-null,
     * initViews has already run.
     */
    private static Context appContext;

    private GridLayout gridLayout;

    private TextView failText;
    private View retryButton;
    private ImageView retryIcon;
    private AnimatorSet animatorSet;
    private boolean hidden = true;
    private OnRetryListener listener;
    private ViewGroup parent;

    // GridLayout views
    private int[] colorIds = new int[]{
      R.color.d0, R.color.d1, R.color.d2,
            R.color.d3, R.color.d4, R.color.d5,
            R.color.d6, R.color.d7, R.color.d8};
    /**
     * Dots in the order they were added to the grid, row by row, so index = row * 3 + column.
     */
    private List<View> dots = new ArrayList<>(9);
    private AnimatorSet[] dotAnimators = new AnimatorSet[9];

    /**
     * appContext is assigned before SingletonHolder.INSTANCE is first touched, so the holder's
     * constructor gets a non-null context; later calls ignore their context argument and return
     * the same overlay.
     */
    public static LoadingOverlay getInstance(Context context) {

        if (appContext == null) {
            appContext = context.getApplicationContext();
            SingletonHolder.INSTANCE.initViews();
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * Called once, by getInstance; a second call would add a second grid, text, icon and button to
     * the same overlay.
     */
    public void initViews() {

        gridLayout = new GridLayout(appContext);
        gridLayout.setColumnCount(3);
        gridLayout.setRowCount(3);
        gridLayout.setId(android.R.id.content);
        LayoutParams gridLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gridLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(gridLayout, gridLayoutParam);
        for (int i = 0; i < 9; ++i) {
            View view = new View(appContext);
            view.setBackgroundColor(appContext.getResources().getColor(colorIds[i]));
            ViewGroup.LayoutParams viewParam = new ViewGroup.LayoutParams(
                    appContext.getResources().getDimensionPixelSize(R.dimen.hs),
                    appContext.getResources().getDimensionPixelSize(R.dimen.hr));
            gridLayout.addView(view, viewParam);
            dots.add(view);
            // Each dot scales X and Y from 1 to 0 and, through one reversed repeat, back to 1, at
            // 300 ms each way, so 600 ms per dot; the stored clone animates the same view.
            AnimatorSet animator = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f);
            animatorX.setRepeatCount(1);
            animatorX.setRepeatMode(ValueAnimator.REVERSE);
            animatorY.setRepeatCount(1);
            animatorY.setRepeatMode(ValueAnimator.REVERSE);
            animator.playTogether(animatorX, animatorY);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            dotAnimators[i] = animator.clone();
        }
        // The delays group dots by anti-diagonal of the row-major grid, so the wave runs from
        // bottom-left to top-right: index 6 with no delay, 3 and 7 at 100 ms, 0, 4 and 8 at 200
        // ms, 1 and 5 at 300 ms, and index 2 at 400 ms. One pass ends after 400 + 600 = 1000 ms.
        AnimatorSet diamondAnimation1 = new AnimatorSet();
        diamondAnimation1.playTogether(dotAnimators[3],
                dotAnimators[7]);
        diamondAnimation1.setStartDelay(100);
        AnimatorSet diamondAnimation2 = new AnimatorSet();
        diamondAnimation2.playTogether(dotAnimators[0],
                dotAnimators[4],
                dotAnimators[8]);
        diamondAnimation2.setStartDelay(200);
        AnimatorSet diamondAnimation3 = new AnimatorSet();
        diamondAnimation3.playTogether(dotAnimators[1],
                dotAnimators[5]);
        diamondAnimation3.setStartDelay(300);
        dotAnimators[2].setStartDelay(400);

        animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(200);
        animatorSet.playTogether(
                dotAnimators[6],
                diamondAnimation1,
                diamondAnimation2,
                diamondAnimation3,
                dotAnimators[2]
        );
        // The loop is driven here rather than by a repeat count: while hidden is false, each pass
        // restarts after another 200 ms delay, and once hidden is set the current pass finishes
        // and then stops.
        animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!hidden) {
                        animatorSet.setStartDelay(200);
                        animatorSet.start();
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
        });

        failText = new TextView(appContext);
        failText.setText(R.string.loading_fail);
        failText.setId(android.R.id.text1);
        failText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        failText.setTextColor(appContext.getResources().getColor(R.color.bm));
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(CENTER_IN_PARENT);
        addView(failText, layoutParams1);

        retryIcon = new ImageView(appContext);
        retryIcon.setImageResource(R.drawable.a7k);
        retryIcon.setScaleType(ImageView.ScaleType.CENTER);
        // The icon size is in raw pixels, 162 by 162, whatever the screen density; it sits above
        // failText through that view's text1 id.
        LayoutParams layoutParamsButton = new LayoutParams(162, 162);
        layoutParamsButton.addRule(ABOVE, android.R.id.text1);
        layoutParamsButton.addRule(CENTER_HORIZONTAL);
        layoutParamsButton.setMargins(0, 0, 0, appContext.getResources().getDimensionPixelOffset(R.dimen.e9));
        addView(retryIcon, layoutParamsButton);

        // inflate with attachToRoot true adds the layout to this overlay and returns the overlay
        // itself, so the button is looked up inside it.
        retryButton = LayoutInflater.from(appContext).inflate(R.layout.i3, this, true).findViewById(R.id.a__);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry switches from the failure layout back to loading: the grid is shown, the
                // background is made transparent, the failure views are hidden and the wave
                // restarts, and only then is the listener told.
                gridLayout.setVisibility(View.VISIBLE);
                setBackgroundColor(appContext.getResources().getColor(android.R.color.transparent));
                failText.setVisibility(View.INVISIBLE);
                retryIcon.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                animatorSet.setStartDelay(200);
                animatorSet.start();
                hidden = false;
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    public boolean isHidden() {
        synchronized (this) {
            return hidden;
        }
    }

    public void show(@NonNull ViewGroup parent, int color, @Nullable OnRetryListener l) {

        // reset first detaches the overlay from any previous parent and drops the old listener, so
        // the one instance can move between screens.
        reset();
        this.listener = l;
        this.parent = parent;
        setBackgroundColor(color);
        failText.setVisibility(GONE);
        retryIcon.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        gridLayout.setVisibility(VISIBLE);
        this.parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        animatorSet.setStartDelay(200);
        animatorSet.start();
        hidden = false;
        // An empty click listener makes the overlay clickable, so taps are consumed instead of
        // reaching the views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void showTransparent(@NonNull ViewGroup parent, @Nullable OnRetryListener l) {

        show(parent, appContext.getResources().getColor(android.R.color.transparent), l);
    }

    /**
     * Synchronized together with isHidden and hideWithAnimation. Cancels a fade in progress and
     * restores alpha so the next show starts opaque. The dot wave is not cancelled here; it stops
     * at the end of its current pass because hidden is now true.
     */
    public void reset() {
        synchronized (this) {
            animate().cancel();
            setAlpha(1);
            if (parent != null) {
                parent.removeView(this);
                parent = null;
            }
            this.listener = null;
            hidden = true;
            setOnClickListener(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.listener = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (parent != null) {
                parent.removeView(this);
                parent = null;
            }
            this.listener = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fades out over 200 ms and does the detaching in the end action, so hidden stays false and
     * the wave keeps looping during the fade. Without a parent, only the click listener is
     * cleared.
     */
    public void hideWithAnimation() {
        synchronized (this) {
            if (parent != null) {
                animate().alpha(0).setDuration(200).withEndAction(() -> {
                    parent.removeView(LoadingOverlay.this);
                    parent = null;
                    listener = null;
                    hidden = true;
                    setAlpha(1);
                }).start();
            }
            setOnClickListener(null);
        }
    }

    private LoadingOverlay(Context context) {
        super(context);
    }

    /**
     * The holder class is initialised on the first access to INSTANCE, which getInstance makes
     * only after appContext is set.
     */
    static class SingletonHolder {
        private static LoadingOverlay INSTANCE = new LoadingOverlay(appContext);
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
