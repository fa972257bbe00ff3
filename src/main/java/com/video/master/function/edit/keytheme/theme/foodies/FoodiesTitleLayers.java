package com.video.master.function.edit.keytheme.theme.foodies;

import android.graphics.Bitmap;

import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.animation.AnimationSet2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.CubicBezier;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro title: brush reveal, a background plate that slides up, and the theme text; the text layer
 * is also handed out through HeadFilters.
 */
public class FoodiesTitleLayers extends HeadComponent {
    private List<BaseFilter> extraLayers = new ArrayList<>();

    public FoodiesTitleLayers(int themeId, ThemeModel model) {
        super(themeId, model);
    }

    private BaseFilter brushLayer() {
        AnimatedRectFilter filter = new FrameAnimationFilter();
        // Nineteen frames (1 to 19) at 100 ms each from 800 ms, so the brush plays from about 800
        // ms to 2700 ms, after the title has risen.
        filter.addItems(FrameListBuilder.buildSequentialFrames(getThemeId(), getWidth(), getHeight(), "brush_hollow_000", 1, 19, 100, GPUImageScaleType.FULL, 800L, false, false));
        return filter;
    }

    private BaseFilter hollowLayer() {
        AnimatedRectFilter filter = new FrameAnimationFilter();
        // Holds frame 0 for the first 800 ms, before brushLayer takes over at 800 ms.
        filter.addItems(FrameListBuilder.buildSequentialFrames(getThemeId(), getWidth(), getHeight(), "brush_hollow_000", 0, 1, 800, GPUImageScaleType.FULL, 0L, false, false));
        return filter;
    }

    /**
     * Fades out between 3000 and 3320 ms and rises 240 px into the centre over the first 800 ms;
     * hasEntrance also fades in between 160 and 800 ms.
     */
    private AnimationSet2 titleTransform(GLImageView view, boolean hasEntrance) {
        // Always part of the set; only configured when the title fades in
        FloatAnimation alphaIn = new FloatAnimation();
        if (hasEntrance) {
            alphaIn.setStartTime(160L);
            alphaIn.setEndTime(800L);
            alphaIn.setStartValue(0.0f);
            // The peak alpha is 0.8, not 1, and alphaOut starts from the same 0.8 so there is no
            // jump.
            alphaIn.setEndValue(0.8f);
            alphaIn.setFillAfter(true);
        }
        FloatAnimation alphaOut = new FloatAnimation();
        alphaOut.setStartTime(3000L);
        alphaOut.setEndTime(3320L);
        alphaOut.setStartValue(0.8f);
        alphaOut.setEndValue(0.0f);
        alphaOut.setFillAfter(true);
        TranslateAnimation2 translate = new TranslateAnimation2();
        translate.setStartTime(0L);
        translate.setEndTime(800L);
        translate.setInterpolator(new CubicBezier(0.2f, 0.0f, 0.0f, 1.0f));
        // From and to X are equal, so the motion is purely vertical, centred horizontally.
        translate.setFromX((getWidth() - view.getWidth()) / 2.0f);
        translate.setToX((getWidth() - view.getWidth()) / 2.0f);
        translate.setFromY((getHeight() - view.getHeight()) / 2.0f + 240.0f);
        translate.setToY((getHeight() - view.getHeight()) / 2.0f);
        translate.setFillAfter(true);
        AnimationSet2 set = new AnimationSet2();
        set.addAnimation(alphaIn);
        set.addAnimation(alphaOut);
        set.addAnimation(translate);
        return set;
    }

    private BaseFilter titleLayer() {
        // The visible window of 160 to 3320 ms matches the fade-in start and fade-out end in
        // titleTransform.
        GLImageView view = FrameListBuilder.buildSingleFrame(getThemeId(), getWidth(), getHeight(), "start_title_bg.png", GPUImageScaleType.NONE, 160L, 3320L, false);
        view.setAnimation(titleTransform(view, true));
        OverlayFilter filter = new FrameAnimationFilter();
        filter.addItem(view);
        return filter;
    }

    private BaseFilter textLayer() {
        // The text bitmap is bounded to two thirds of the frame in each dimension; e.g. 1080x1920
        // gives 720x1280.
        Bitmap bitmap = TextBitmapRenderer.createTextBitmap(getText(), (int) (getWidth() * 0.6666667f), (int) (getHeight() * 0.6666667f), 75, 25, -1, -1224630, "Michael-Jackpot.ttf", null);
        GLImageView view = new GLImageView();
        view.setBitmap(bitmap);
        view.setWidth(getWidth());
        view.setHeight(getHeight());
        view.setStartTime(0L);
        view.setEndTime(3320L);
        // Uses titleTransform without the fade-in, so the text starts opaque and rises together
        // with the background plate.
        view.setGravity(1.0f);
        view.setAnimation(titleTransform(view, false));
        OverlayFilter filter = new AnimatedRectFilter();
        filter.addItem(view);
        return filter;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        List<BaseFilter> filters = new ArrayList<>();
        // extraLayers is rebuilt on each call, so createFilters only returns the text layer from
        // the latest buildFilters() call.
        this.extraLayers.clear();
        this.extraLayers.add(textLayer());
        filters.add(hollowLayer());
        filters.add(brushLayer());
        filters.add(titleLayer());
        filters.addAll(this.extraLayers);
        return filters;
    }

    @Override
    public HeadFilters createFilters() {
        // A fresh textLayer is built here, separate from the one held in extraLayers.
        List baseFilters = new ArrayList<>();
        baseFilters.add(textLayer());
        return new HeadFilters(this.extraLayers, baseFilters);
    }
}
