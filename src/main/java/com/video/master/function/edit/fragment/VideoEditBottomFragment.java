/*
 * Overlays one-time guide bubbles on the bottom area of the edit screen and removes them on the
 * next touch. onCreateView inflates the layout, stores the container and host activity, and
 * registers for EventBus events. onActivityCreated then makes this fragment the activity's touch
 * dispatcher, which relies on the activity already stored. The two event handlers each add a
 * hidden bubble to the container and clear a preference flag. A posted runnable then positions the
 * bubble and scales it in. An ACTION_DOWN starts a shrink animation that removes one bubble, and
 * onDestroyView unregisters from the bus.
 */
package com.video.master.function.edit.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.music.event.MusicAdjustEvent;
import com.video.master.function.edit.music.event.MusicFirstGuideEvent;
import com.video.master.function.shot.view.PointerBubbleView;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class VideoEditBottomFragment extends BaseFragment implements VideoEditActivity.TouchDispatcher {

    /**
     * Inflated layout; container below is looked up inside it and holds the bubbles.
     */
    private View rootView;
    private ViewGroup container;
    private VideoEditActivity activity;
    /**
     * Kept after removal, so dispatchTouchEvent checks container membership rather than null alone
     * to know whether a bubble is still showing.
     */
    private PointerBubbleView musicGuideView;
    private PointerBubbleView volumeGuideView;

    public VideoEditBottomFragment() {
    }

    /**
     * 逐渐消失的动画
     */
    private void animateRemoveView(View view) {
        // Skips views already gone from the container, so a touch with no bubble left starts no
        // animation.
        if (container.indexOfChild(view) == -1) {
            return;
        }
        //设置属性动画
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.0f));
        objectAnimator.setDuration(300);
        // This interpolator makes the bubble swell slightly before it collapses, then overshoot
        // past zero scale.
        objectAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is detached only after the 300 ms shrink ends, so it stays a child of
                // the container until then.
                container.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    private void registerEventBus() {
        EventBusHelper.register(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    /**
     * Delivered on the main thread, so views can be created and added here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicFirstGuideEvent event) {
        // The pointer is placed using the icon's x from the event; the bubble is sized e5 by e4.
        musicGuideView =
                new PointerBubbleView(getActivity(), getResources().getDimensionPixelOffset(R.dimen.e5),
                        getResources().getDimensionPixelOffset(R.dimen.e4), event.getX(), 6);
        final int width = getResources().getDimensionPixelOffset(R.dimen.e5);
        final int height = getResources().getDimensionPixelOffset(R.dimen.e4);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        musicGuideView.setText(getResources().getString(R.string.guide_tap_again_for_more_music));
        Typeface typeface = Typeface.createFromAsset(WowApplication.getApp().getAssets(), getResources().getString(
                R.string.font_current_style_light));
        musicGuideView.setTypeface(typeface);
        musicGuideView.setTextSize(12);
        // Stays invisible until the scale-in animation starts, so it never shows at full size in
        // its unpositioned place.
        musicGuideView.setVisibility(View.INVISIBLE);
        container.addView(musicGuideView, layoutParams);
        // Writes false under this key as soon as the bubble is added, before it has appeared.
        AppManager.getInstance().getPrefStore().putBoolean(
                "first_more_music_guide", false);
        // Deferred with post so positioning and the animation run after the view has been added to
        // the container.
        musicGuideView.post(new Runnable() {
            @Override
            public void run() {
                int guideIconX = event.getX();
                int guideIconY = event.getY();
                // Center the bubble on the icon, kept within the screen width
                int x = guideIconX - width / 2;
                // With width 200 and screen 1080: an icon at x 50 gives -50, clamped to 0; an icon
                // at 1000 gives 900, and 900 + 200 >= 1080, so x becomes 880.
                if (x < 0) {
                    x = 0;
                } else if (x + width >= DensityUtils.getScreenWidth(WowApplication.getApp())) {
                    x = DensityUtils.getScreenWidth(WowApplication.getApp()) - width;
                }
                // Places the bubble below the icon by the rg dimension, then raises it by 70% of
                // its height; for height 100 that is 70 px.
                int y = (int) (guideIconY + DensityUtils
                        .getDimension(WowApplication.getApp(), R.dimen.rg) - height * 0.7f);
                musicGuideView.setTranslationX(x);
                musicGuideView.setTranslationY(y);

                Animator animator = ObjectAnimator.ofPropertyValuesHolder(
                        musicGuideView, PropertyValuesHolder.ofFloat("scaleX", 0.00F, 1F),
                        PropertyValuesHolder.ofFloat("scaleY", 0, 1F));
                animator.setDuration(300);
                // The bubble appears half a second after the event, then scales up from nothing
                // over 300 ms.
                animator.setStartDelay(500);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible only as scaling begins from zero, so there is no flash of
                        // the full-size view.
                        musicGuideView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });

    }

    /**
     * Follows the same steps as the music guide, but the bubble is pinned to the right side of the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicAdjustEvent event) {
        volumeGuideView =
                new PointerBubbleView(getActivity(), getResources().getDimensionPixelOffset(R.dimen.e5),
                        getResources().getDimensionPixelOffset(R.dimen.e4), 7);
        final int width = getResources().getDimensionPixelOffset(R.dimen.e5);
        final int height = getResources().getDimensionPixelOffset(R.dimen.e4);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.LEFT;
        volumeGuideView.setText(getResources().getString(R.string.guide_adjust_music_and_volume));
        Typeface typeface = Typeface.createFromAsset(WowApplication.getApp().getAssets(), getResources().getString(
                R.string.font_current_style_light));
        volumeGuideView.setTypeface(typeface);
        volumeGuideView.setTextSize(12);
        volumeGuideView.setVisibility(View.INVISIBLE);
        container.addView(volumeGuideView, layoutParams);
        // Cleared on display, like the music guide's key.
        AppManager.getInstance().getPrefStore().putBoolean(
                "first_adjust_music_volume_guide", false);
        volumeGuideView.post(new Runnable() {
            @Override
            public void run() {

                // Aligns the bubble's right edge 7 dp from the right screen edge; with width 1080,
                // bubble 200 and 7 dp = 21 px, x = 859.
                int x = DrawUtils.sWidthPixels - width - DrawUtils.dip2px(7);
                // Adds the qm dimension and half the bubble height (integer division) to the event
                // position, minus 10 dp.
                float y = event.getPosition() + DensityUtils
                        .getDimension(WowApplication.getApp(), R.dimen.qm) + height / 2
                        - DrawUtils.dip2px(10);
                volumeGuideView.setTranslationX(x);
                volumeGuideView.setTranslationY(y);

                Animator animator = ObjectAnimator
                        .ofPropertyValuesHolder(volumeGuideView,
                                PropertyValuesHolder.ofFloat("scaleX",
                                        0.00F, 1F),
                                PropertyValuesHolder.ofFloat("scaleY", 0, 1F));
                animator.setDuration(300);
                animator.setStartDelay(500);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        volumeGuideView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Called by the activity for its touch events; only ACTION_DOWN is acted on, and it removes at
     * most one bubble per touch.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The music bubble wins when both are present; the volume bubble goes only when
                // the music bubble is no longer in the container.
                if (musicGuideView != null) {
                    if (container.indexOfChild(musicGuideView) != -1) {
                        animateRemoveView(musicGuideView);
                    } else if (volumeGuideView != null && container
                            .indexOfChild(volumeGuideView) != -1) {
                        animateRemoveView(volumeGuideView);
                    }
                } else if (volumeGuideView != null) {
                    if (container.indexOfChild(volumeGuideView) != -1) {
                        animateRemoveView(volumeGuideView);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity was set in onCreateView, which runs before this callback, so it is non-null
        // here.
        activity.setTouchDispatcher(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eb, container, false);
        this.container = rootView.findViewById(R.id.t_);
        activity = (VideoEditActivity) getActivity();
        // Registered here and unregistered in onDestroyView, so events only arrive while the
        // container exists.
        registerEventBus();

        return rootView;
    }
}
