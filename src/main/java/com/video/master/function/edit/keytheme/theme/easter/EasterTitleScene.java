package com.video.master.function.edit.keytheme.theme.easter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.animation.AnimationSet2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLView;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Egg Theme Introduction
 */
public class EasterTitleScene extends HeadComponent {
    /**
     * Start time offset of the opening layers
     */
    private int textBurstOffset = 0;
    /**
     * Total Scene Duration
     */
    private int totalDuration = 2100;

    /**
     * Holds the title layer from the last build; createFilters hands it over as the title part.
     */
    private List<BaseFilter> titleLayers = new ArrayList<>();

    public EasterTitleScene(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    /**
     * Background animation
     * @return background
     */
    private BaseFilter createBackgroundLayer() {
        FrameAnimationFilter layer = new FrameAnimationFilter();
        // These are frames 1 to 12 of the background, shown after the first frame's 2100 ms.
        List<GLImageView> resources = FrameListBuilder.buildSequentialFrames(getThemeId(), getWidth(), getHeight(), "start_bg_000", 1, 13, 66,
                GPUImageScaleType.FULL, totalDuration, false, false);

        // Frame 0 holds for the whole 2100 ms while the scale animations run on it.
        GLImageView view = FrameListBuilder.buildFrameList(getThemeId(), getWidth(), getHeight(), "start_bg_000", 0, 1, totalDuration,
                GPUImageScaleType.FULL, textBurstOffset, totalDuration, false).get(0);
        // Add background scaling animation
        ScaleAnimation2 animation = new ScaleAnimation2();
        // Scale first grows to 1.05 over 600 ms, then to 1.0893 by 2100 ms.
        animation.setToScaleX(1.05f);
        animation.setToScaleY(1.05f);
        animation.setStartTime(0);
        animation.setEndTime(600);
        animation.setFillAfter(true);

        // Add background scaling animation
        ScaleAnimation2 secondAnimation = new ScaleAnimation2();
        secondAnimation.setToScaleX(1.0893f);
        secondAnimation.setToScaleY(1.0893f);
        secondAnimation.setStartTime(600);
        secondAnimation.setEndTime(totalDuration);
        secondAnimation.setFillAfter(true);

        // First background frame animations
        view.addAnimation(animation);
        view.addAnimation(secondAnimation);
        layer.addItem(view);
        // Following background frames
        layer.addItems(resources);
        // Total scale growth spread over the following frames
        float scale = 0.056250095f;
        float scaleTick = scale / resources.size();
        // Starting scaling
        float scaleStart = 1.14375f;
        long startTime = totalDuration;
        for (GLView resource : resources) {
            ScaleAnimation2 resourceAnimation = new ScaleAnimation2();
            resourceAnimation.setStartTime(startTime);
            // Each frame lasts 66 ms, the same as its spacing in the sequence.
            startTime += 66;
            resourceAnimation.setEndTime(startTime);
            resourceAnimation.setFromScaleX(scaleStart);
            resourceAnimation.setFromScaleY(scaleStart);
            // scaleStart goes up twice per frame, so each frame starts one tick above the last
            // frame's end, and the total growth is twice the value of scale.
            scaleStart += scaleTick;
            resourceAnimation.setToScaleX(scaleStart);
            resourceAnimation.setToScaleY(scaleStart);
            scaleStart += scaleTick;
            resourceAnimation.setFillAfter(true);
            resource.addAnimation(resourceAnimation);
        }
        return layer;
    }

    /**
     * Add the text burst
     * @return: text burst layer
     */
    private BaseFilter createTextBurstLayer() {
        FrameAnimationFilter layer = new FrameAnimationFilter();
        layer.addItems(FrameListBuilder.buildFrameList(getThemeId(), getWidth(), getHeight(), "start_text_burst_000", 0, 8, 40,
                GPUImageScaleType.FIT, 100 + textBurstOffset, 100 + textBurstOffset + 320, false));
        // Move the frames up a little
        float offset = ClipTimings.computeScale(getWidth() / getHeight(), 30, 1080) * getHeight();
        for (GLImageView glImageView : layer.getItems()) {
            glImageView.setOffsetY(-offset);
        }
        return layer;
    }

    /**
     * Add text layers
     * @return Text Layer
     */
    private BaseFilter createTitleLayer() {
        // Text is drawn on a box two thirds of the layer size with the listed colors and font.
        Bitmap bitmap = TextBitmapRenderer.createTextBitmap(getText(),
                (int) (getWidth() * 0.6666667f), (int) (getHeight() * 0.6666667f),
                95,25, Color.WHITE, 0xFF5387CD,"Homer.ttf",null);
        GLImageView imageView = new GLImageView();
        imageView.setBitmap(bitmap);
        imageView.setWidth(getWidth());
        imageView.setHeight(getHeight());
        // Set animation start and end times
        imageView.setStartTime(0);
        // The text lasts 2000 ms, fades in over 100 ms and fades out over the last 100 ms.
        imageView.setEndTime(2000);
        imageView.setAlpha(1.0f);

        // Appearance
        FloatAnimation startAnimation = new FloatAnimation();
        startAnimation.setStartTime(0);
        startAnimation.setEndTime(100);
        startAnimation.setStartValue(0);
        startAnimation.setEndValue(1);
        startAnimation.setFillAfter(true);
        // disappear
        FloatAnimation endAnimation = new FloatAnimation();
        endAnimation.setStartTime(1900);
        endAnimation.setEndTime(2000);
        endAnimation.setStartValue(1);
        endAnimation.setEndValue(0);
        endAnimation.setFillAfter(true);

        // Text animation start position migration
        float startTranslate = ClipTimings.computeScale(getWidth() / getHeight(), 39, 1080) * getHeight();
        TranslateAnimation2 startTranslateAnimation = new TranslateAnimation2();
        startTranslateAnimation.setStartTime(0);
        startTranslateAnimation.setEndTime(100);
        startTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        startTranslateAnimation.setDeltaY(-startTranslate);
        startTranslateAnimation.setFillAfter(true);

        ScaleAnimation2 scaleAnimation = new ScaleAnimation2();
        // From 600 ms it slowly grows to 1.3 until it disappears.
        scaleAnimation.setStartTime(600);
        scaleAnimation.setEndTime(2000);
        scaleAnimation.setToScaleX(1.3f);
        scaleAnimation.setToScaleY(1.3f);
        scaleAnimation.setFillAfter(true);
        // Composite animation
        AnimationSet2 animationSet = new AnimationSet2();
        animationSet.addAnimation(startAnimation);
        animationSet.addAnimation(endAnimation);
        animationSet.addAnimation(startTranslateAnimation);
        animationSet.addAnimation(scaleAnimation);

        imageView.setAnimation(animationSet);
        AnimatedRectFilter layer = new AnimatedRectFilter();
        layer.addItem(imageView);
        // The filter's time range follows the view's, so changing the view's times moves both.
        layer.addTimeRange(imageView.getStartTime(), imageView.getEndTime());
        return layer;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        List<BaseFilter> layers = new ArrayList<>();
        // Clearing first keeps repeated builds from collecting old title layers.
        titleLayers.clear();
        titleLayers.add(createTitleLayer());

        // Background Animation
        layers.add(createBackgroundLayer());

        // Text burst
        layers.add(createTextBurstLayer());
        // The title is added last, so it is drawn over the background and the burst.
        layers.addAll(titleLayers);
        return layers;
    }

    @Override
    public HeadFilters createFilters() {
        List<BaseFilter> headLayers = new ArrayList<>();
        // This makes a new title layer and does not reuse the one in titleLayers.
        headLayers.add(createTitleLayer());
        return new HeadFilters(titleLayers, headLayers);
    }

}
