/*
 * A LinearLayout that inflates three image views (a rendering preview, an apply button and an
 * apply tip) and plays a list of image URLs as a looping frame animation in the preview. A set
 * call fetches every URL through Glide as a bitmap into an index-keyed map. When every index has
 * arrived, the frames are added in URL order to a fresh AnimationDrawable at 125 ms each, which
 * starts and is animated into view. handleClick routes child clicks to a ThemeItemClickListener
 * after a fast-click check. Once the notification path has been used, later results from
 * setRenderingsViewUrl are ignored.
 */
package com.video.master.function.shot.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.video.master.utils.ClickFilter;
import com.zalmevik.video.master.R;

import java.util.HashMap;
import java.util.List;

public class ThemeGifView extends LinearLayout {
    private ImageView applyTipView;
    private ImageView renderingView;
    private ImageView applyView;
    private List<String> renderingUrls;
    private boolean notificationVisible;
    private AnimationDrawable gifDrawable;
    private Context context;
    private ThemeGifView.ThemeItemClickListener themeItemClickListener;
    private LinearInterpolator interpolator;
    /**
     * Decoded frames keyed by URL index, so downloads finishing in any order still play in list
     * order.
     */
    private HashMap<Integer, Drawable> frames;
    private ClickFilter clickFilter;
    /**
     * Set to true by setRenderingsFromNotification and never set back to false by this class.
     */
    private boolean fromNotification;

    public ThemeGifView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeGifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kk, this, true);
        this.applyTipView = (ImageView)this.findViewById(R.id.ac9);
        this.renderingView = (ImageView)this.findViewById(R.id.ac_);
        this.applyView = (ImageView)this.findViewById(R.id.ac8);
        this.clickFilter = new ClickFilter();
        this.notificationVisible = true;
        this.fromNotification = false;
        this.gifDrawable = new AnimationDrawable();
        // Starts with the preview and the tip hidden.
        this.setNotificationVisible(false);
    }

    /**
     * Returns false before any rendering call, true for an empty URL list, and otherwise true only
     * when every index from 0 to size − 1 has a frame.
     */
    public boolean allFramesLoaded() {
        boolean flag = true;
        if(this.frames == null) {
            return false;
        } else {
            for(int i = 0; i < this.renderingUrls.size(); ++i) {
                if(this.frames.get(Integer.valueOf(i)) == null) {
                    flag = false;
                    break;
                }
            }

            return flag;
        }
    }

    public String getRenderingType() {
        // Returns "1" while the preview is shown and "2" otherwise.
        return this.notificationVisible?"1":"2";
    }

    /**
     * The apply button and the apply tip both trigger onApplyClick, and the preview triggers
     * onPreviewClick; each is skipped when there is no listener or clickFilter reports a fast
     * click.
     */
    public void handleClick(View view) {
        switch(view.getId()) {
            case R.id.ac8:
                if(this.themeItemClickListener != null && !this.clickFilter.isFastClick(this)) {
                    this.themeItemClickListener.onApplyClick();
                }
                break;
            case R.id.ac9:
                if(this.themeItemClickListener!= null && !this.clickFilter.isFastClick(this)) {
                    this.themeItemClickListener.onApplyClick();
                }
                break;

            case R.id.ac_:
                if(this.themeItemClickListener != null && !this.clickFilter.isFastClick(this)) {
                    this.themeItemClickListener.onPreviewClick();
                    return;
                }

                return;
            default:
        }
    }

    public void hideNotification() {
        // Acts only while the preview is shown; it hides the preview and the tip and drops the
        // drawable.
        if(this.notificationVisible) {
            this.renderingView.setVisibility(GONE);
            this.notificationVisible = false;
            this.applyTipView.setVisibility(GONE);
            this.renderingView.setImageDrawable((Drawable)null);
        }

    }

    public void stopGif() {
        // The drawable is stopped only when every frame has loaded.
        if(this.allFramesLoaded()) {
            this.gifDrawable.stop();
        }

    }

    public void startGif() {
        // Starts only while the preview is shown and every frame has loaded.
        if(this.notificationVisible && this.allFramesLoaded()) {
            this.gifDrawable.start();
        }

    }

    /**
     * Fades the view in, slides it up from its measured height and scales it from zero over one
     * second, then shows the apply tip.
     */
    public void animateIn(View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationY", new float[]{(float)view.getMeasuredHeight(), 0.0F});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0F, 1.0F});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0F, 1.0F});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000L);
        animatorSet.setInterpolator(this.interpolator);
        animatorSet.play(alpha).with(translate).with(scaleX).with(scaleY);
        animatorSet.start();
        this.applyTipView.setVisibility(VISIBLE);
    }

    /**
     * Applies the same image alpha (0–255) to all three child images.
     */
    public void setImageAlpha(int alpha) {
        this.applyTipView.setImageAlpha(alpha);
        this.renderingView.setImageAlpha(alpha);
        this.applyView.setImageAlpha(alpha);
    }

    /**
     * Showing the preview leaves the tip's visibility unchanged; hiding it hides the tip too.
     */
    public void setNotificationVisible(boolean visible) {
        this.notificationVisible = visible;
        if(visible) {
            this.renderingView.setVisibility(android.view.View.VISIBLE);
        } else {
            this.renderingView.setVisibility(GONE);
            this.applyTipView.setVisibility(GONE);
        }

    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.renderingView.setOnClickListener(l);
        this.applyView.setOnClickListener(l);
        this.applyTipView.setOnClickListener(l);
    }

    public void setOnThemeItemClickListener(ThemeGifView.ThemeItemClickListener themeItemClickListener) {
        this.themeItemClickListener = themeItemClickListener;
    }

    public void setRenderingsFromNotification(List<String> renderingsPath) {
        // Marking the notification path makes pending and later setRenderingsViewUrl loads discard
        // their results.
        this.fromNotification = true;
        this.renderingUrls = renderingsPath;
        this.frames = new HashMap();
        if(this.gifDrawable.isRunning()) {
            this.gifDrawable.stop();
        }

        this.gifDrawable = null;
        this.gifDrawable = new AnimationDrawable();
        this.renderingView.setImageDrawable(null);

        for(int i = 0; i < this.renderingUrls.size(); ++i) {
            RequestBuilder<Bitmap> builder = Glide.with(this.context).asBitmap();
            builder.load(this.renderingUrls.get(i));
            final int index = i;
            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource,
                              @Nullable Transition<? super Bitmap> transition) {
                    // The frame is stored at its URL's index, and the check runs on every arrival;
                    // the last one to complete builds the animation.
                    frames.put(Integer.valueOf(index), new BitmapDrawable(resource));
                    if(allFramesLoaded()) {
                        int i;
                        // Here frames holds exactly the keys 0 to n − 1, so frames are added in
                        // URL order.
                        for(i = 0; i < frames.size(); ++i) {
                            // 125 ms per frame is 8 frames per second, so 16 frames loop every 2
                            // seconds.
                            gifDrawable.addFrame((Drawable) frames.get(Integer.valueOf(i)), 125);
                        }

                        gifDrawable.setOneShot(false);
                        renderingView.setImageDrawable(gifDrawable);
                        gifDrawable.start();
                        animateIn(renderingView);
                    }

                }
            });
        }

    }

    public void setRenderingsViewUrl(List<String> views) {
        // Does not reset fromNotification, so after the notification path has been used these
        // loads never display.
        this.renderingUrls = views;
        this.frames = new HashMap();
        if(this.gifDrawable.isRunning()) {
            this.gifDrawable.stop();
        }

        this.gifDrawable = new AnimationDrawable();
        this.renderingView.setImageDrawable(null);

        for(int i = 0; i < this.renderingUrls.size(); ++i) {
            RequestBuilder<Bitmap> builder = Glide.with(this.context).asBitmap();
            builder.load(this.renderingUrls.get(i));
            final int index = i;
            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource,
                                        @Nullable Transition<? super Bitmap> transition) {
                    // Results are discarded once the notification path has been used, even for
                    // loads started earlier.
                    if(!fromNotification) {
                        frames.put(Integer.valueOf(index), new BitmapDrawable(resource));
                        if(allFramesLoaded()) {
                            int i;
                            for(i = 0; i < frames.size(); ++i) {
                                // These frames go into the drawable created for this call, so a
                                // second call starts from an empty drawable.
                                gifDrawable.addFrame((Drawable) frames.get(Integer.valueOf(i)), 125);
                            }

                            gifDrawable.setOneShot(false);
                            renderingView.setImageDrawable(gifDrawable);
                            gifDrawable.start();
                            animateIn(renderingView);
                        }
                    }

                }
            });
        }

    }

    // Calls that change this view's own visibility are ignored.
    @Override
    public void setVisibility(int visibility) {
    }

    public interface ThemeItemClickListener {
        void onPreviewClick();

        void onApplyClick();
    }
}
