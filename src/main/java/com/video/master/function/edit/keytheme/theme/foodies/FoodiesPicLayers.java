/*
 * Builds the per-clip picture and video layers. buildFilters clears the shared layers list and
 * adds a background quadrangle from 0 to the end of the last clip. It then calls addFunctionLayers
 * for each clip, which picks helpers by the clip's function type. Picture helpers time their
 * animations from LayoutUtils.getSplitStart to ClipTimings.sumVideoDuration for that clip.
 * Double-picture clips place the clip's view and its first child view in two halves of the frame.
 */
package com.video.master.function.edit.keytheme.theme.foodies;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.function.edit.keytheme.theme.animation.AnimationFilters;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.ExternalOverlayFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.animation.VectorAnimation;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class FoodiesPicLayers extends FrameComponent {
    /**
     * Holds the same list getFilters() returns, so buildFilters() refills it in place rather than
     * replacing it.
     */
    private List<BaseFilter> layers = getFilters();

    public FoodiesPicLayers(int themeId, ThemeModel model) {
        super(themeId, model);
    }

    /**
     * Wraps one clip picture in a filter group and fades it over the clip's window with the given
     * alpha. When fit is true, fitCover resizes the view to the output before the fade is
     * attached.
     */
    private BaseFilter picLayer(int i, float alpha, boolean fit) {
        long start = LayoutUtils.getSplitStart(getEditInfos(), i, getThemeModel());
        long end = ClipTimings.sumVideoDuration(getEditInfos(), i);
        GLImageView view = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        OverlayFilter filter = new DefaultFilterGroup();
        if (fit) {
            LayoutUtils.fitCover(view, getOutputWidth(), getOutputHeight());
        }
        view.addAnimation(AnimationFilters.createFadeFilter(start, end, alpha));
        filter.addItem(view);
        return filter;
    }

    /**
     * Uses the same window as picLayer, but adds a scale-fit animation built from this component
     * and the clip index instead of a fade.
     */
    private BaseFilter picLayerTransformed(int i) {
        long start = LayoutUtils.getSplitStart(getEditInfos(), i, getThemeModel());
        long end = ClipTimings.sumVideoDuration(getEditInfos(), i);
        GLImageView view = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        view.addAnimation(AnimationFilters.createScaleFitFilter(start, end, this, i));
        OverlayFilter filter = new DefaultFilterGroup();
        filter.addItem(view);
        return filter;
    }

    /**
     * Shows a fixed theme image for exactly the clip's window: the frame and the filter's time
     * range both get start and end. Clips are read from the model's getVideoInfoList(), not
     * getEditInfos().
     */
    private BaseFilter imageLayer(int i, String fileName) {
        FrameAnimationFilter filter = new FrameAnimationFilter();
        List<EditMediaItem> edits = getThemeModel().getVideoInfoList();
        long start = LayoutUtils.getSplitStart(edits, i, getThemeModel());
        long end = ClipTimings.sumVideoDuration(edits, i);
        filter.addItem(FrameListBuilder.buildSingleFrame(getThemeId(), getOutputWidth(), getOutputHeight(), fileName, GPUImageScaleType.FULL, start, end, false));
        filter.addTimeRange(start, end);
        return filter;
    }

    private void addFunctionLayers(int i) {
        KeyThemeFunctionType type = getEditInfos().get(i).getFunctionType();
        // A null function type makes this switch throw NullPointerException. Types without a case
        // add nothing for that clip. Backdrop images are added to the list before the picture or
        // video they go with.
        switch (type) {
            case FoodiesPicFunctionOne:
            case FoodiesPicFunctionTwo:
                layers.add(picLayer(i, 1.6f, false));
                break;
            case FoodiesPicFunctionFour:
                layers.add(imageLayer(i, "wood.jpg"));
                layers.add(picLayer(i, 1.6f, true));
                break;
            case FoodiesPicFunctionThree:
                layers.add(picLayerTransformed(i));
                break;
            case FoodiesVideoFunctionOne:
                layers.add(videoLayer(i, GPUImageScaleType.FULL));
                break;
            case FoodiesVideoFunctionTwo:
                layers.add(imageLayer(i, "wood.jpg"));
                layers.add(videoLayer(i, GPUImageScaleType.FIT));
                break;
            case FoodiesDoublePicFunctionOne:
                layers.addAll(splitDoubleHorizontal(i));
                break;
            case FoodiesDoublePicFunctionTwo:
                layers.add(imageLayer(i, "tablecloth.jpg"));
                layers.addAll(splitDoubleVertical(i));
                break;
            default:
                break;
        }
    }

    /**
     * Puts the clip's view, scaled with the given type, into an ExternalOesAlphaFilter. Unlike the
     * picture helpers, it adds no animation or time window.
     */
    public BaseFilter videoLayer(int i, GPUImageScaleType scaleType) {
        GLImageView view = generateFrameGlImageView(i, scaleType);
        ExternalOverlayFilter filter = new ExternalOesAlphaFilter();
        filter.addItem(view);
        return filter;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        // Clearing keeps the same list object that getFilters() returns, so layers from a previous
        // build do not remain.
        layers.clear();
        GLQuadrangle quad = new GLQuadrangle();
        quad.setColor(-16777216);
        quad.setWidth(getOutputWidth());
        quad.setHeight(getOutputHeight());
        quad.setStartTime(0L);
        // getEditInfos().size() - 1 is the last index, so the background lasts until the last clip
        // ends.
        quad.setEndTime(ClipTimings.sumVideoDuration(getEditInfos(), getEditInfos().size() - 1));
        StickerFilter background = new StickerFilter();
        background.addItem(quad);
        layers.add(background);
        // One call per clip in list order, so after the background the layers follow clip order.
        for (int i = 0; i < getEditInfos().size(); i++) {
            addFunctionLayers(i);
        }
        return layers;
    }

    /**
     * Returns two filter groups, one per picture. Each group holds one view: pic1 gets the clip's
     * main view and pic2 its first child view, and both fade over the clip's window.
     */
    public List<BaseFilter> splitDoubleVertical(int i) {
        int width = getOutputWidth();
        int height = getOutputHeight();
        List<EditMediaItem> infos = getEditInfos();
        List<BaseFilter> res = new ArrayList<>();
        DefaultFilterGroup pic1 = new DefaultFilterGroup();
        DefaultFilterGroup pic2 = new DefaultFilterGroup();
        GLImageView pic3 = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        GLImageView info2 = generateFrameChildGlImageView(i, GPUImageScaleType.FULL).get(0);
        long start = LayoutUtils.getSplitStart(infos, i, getThemeModel());
        long end = ClipTimings.sumVideoDuration(infos, i);
        // Both branches compute the same margin. width / height divides ints, so a 1080x1920
        // output passes 0 to computeScale and 1920x1080 passes 1.
        if (LayoutUtils.needsLandscapeFit(pic3, info2)) {
            // Stack both pictures vertically between top and bottom margins
            float marginRatio = ClipTimings.computeScale(width / height, 90.0f, 1080.0f);
            float fullHeight = height;
            float margin = marginRatio * fullHeight;
            float innerHeight = fullHeight - 2.0f * margin;
            float marginFraction = margin / fullHeight;
            // Worked example: with a margin of 96 on a 1920 height, marginFraction is 0.05. pic1's
            // last pair is then 0.05 to 0.5, pic2's is 0.5 to 0.95, and innerHeight is 1728.
            pic1.setAnimation(new VectorAnimation(0.0f, 1.0f, marginFraction, 0.5f));
            pic2.setAnimation(new VectorAnimation(0.0f, 1.0f, 0.5f, 1.0f - marginFraction));
            // Both pictures are fitted into a fixed 1080 width, not the output width.
            LayoutUtils.fitInside(pic3, 1080.0f, innerHeight);
            LayoutUtils.fitInside(info2, 1080.0f, innerHeight);
            // Opposite offsets of a quarter of the height, 480 each way for 1920, separate the two
            // pictures.
            float quarterOffset = fullHeight * 0.25f;
            pic3.setOffsetY(-quarterOffset);
            info2.setOffsetY(quarterOffset);
            pic3.addAnimation(AnimationFilters.createFadeFilter(start, end, 1.6f));
            info2.addAnimation(AnimationFilters.createFadeFilter(start, end, 1.6f));
        } else {
            // Place both pictures side by side between top and bottom margins
            float marginRatio = ClipTimings.computeScale(width / height, 90.0f, 1080.0f);
            float fullHeight = height;
            float margin = marginRatio * fullHeight;
            float innerHeight = fullHeight - margin * 2.0f;
            float marginFraction = margin / fullHeight;
            float bottomFraction;
            // bottomFraction is assigned inside the call and reused for pic2, so both groups share
            // the same last pair while the first pair splits at 0.5.
            pic1.setAnimation(new VectorAnimation(0.0f, 0.5f, marginFraction, bottomFraction = 1.0f - marginFraction));
            pic2.setAnimation(new VectorAnimation(0.5f, 1.0f, marginFraction, bottomFraction));
            float fullWidth = width;
            float halfWidth = fullWidth / 2.0f;
            // Each picture fits half the output width (540 of 1080) and innerHeight.
            LayoutUtils.fitInside(pic3, halfWidth, innerHeight);
            LayoutUtils.fitInside(info2, halfWidth, innerHeight);
            float quarterOffset = fullWidth * 0.25f;
            pic3.setOffsetX(-quarterOffset);
            info2.setOffsetX(quarterOffset);
            pic3.addAnimation(AnimationFilters.createFadeFilter(start, end, 1.6f));
            info2.addAnimation(AnimationFilters.createFadeFilter(start, end, 1.6f));
        }
        pic1.addItem(pic3);
        pic2.addItem(info2);
        res.add(pic1);
        res.add(pic2);
        return res;
    }

    /**
     * Works like splitDoubleVertical but without margins: each picture fits its half, is enlarged
     * 1.3 times, and slides instead of fading. The two slides get opposite final flags.
     */
    public List<BaseFilter> splitDoubleHorizontal(int i) {
        int width = getOutputWidth();
        int height = getOutputHeight();
        List<EditMediaItem> infos = getEditInfos();
        List<BaseFilter> res = new ArrayList<>();
        DefaultFilterGroup pic1 = new DefaultFilterGroup();
        DefaultFilterGroup pic2 = new DefaultFilterGroup();
        GLImageView pic3 = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        GLImageView info2 = generateFrameChildGlImageView(i, GPUImageScaleType.FULL).get(0);
        long start = LayoutUtils.getSplitStart(infos, i, getThemeModel());
        long end = ClipTimings.sumVideoDuration(infos, i);
        if (LayoutUtils.needsLandscapeFit(pic3, info2)) {
            pic1.setAnimation(new VectorAnimation(0.0f, 1.0f, 0.0f, 0.5f));
            pic2.setAnimation(new VectorAnimation(0.0f, 1.0f, 0.5f, 1.0f));
            float fullWidth = width;
            // height / 2 divides ints before the float conversion, so an odd height of 1921 gives
            // 960.
            float halfHeight = height / 2;
            LayoutUtils.fitInside(pic3, fullWidth, halfHeight);
            LayoutUtils.fitInside(info2, fullWidth, halfHeight);
            // Scaling after fitting makes each picture larger than its half. For example, a
            // 1080x608 fit becomes about 1404x790.
            LayoutUtils.scaleSize(pic3, 1.3f);
            LayoutUtils.scaleSize(info2, 1.3f);
            float quarterOffset = height * 0.25f;
            pic3.setOffsetY(-quarterOffset);
            info2.setOffsetY(quarterOffset);
            // The slide reads the view's size and offset as they are now, so it must be added
            // after fitInside, scaleSize and setOffsetY.
            pic3.addAnimation(AnimationFilters.createSlideHorizontalFilter(start, end, pic3.getWidth(), pic3.getHeight(), getOutputWidth(), getOutputHeight(), pic3.getOffsetY(), false));
            info2.addAnimation(AnimationFilters.createSlideHorizontalFilter(start, end, info2.getWidth(), info2.getHeight(), getOutputWidth(), getOutputHeight(), info2.getOffsetY(), true));
        } else {
            // Side-by-side halves use the full height. In this branch the slides run vertically
            // and take the X offset.
            pic1.setAnimation(new VectorAnimation(0.0f, 0.5f, 0.0f, 1.0f));
            pic2.setAnimation(new VectorAnimation(0.5f, 1.0f, 0.0f, 1.0f));
            float fullWidth = width;
            float halfWidth = fullWidth / 2.0f;
            float fullHeight = height;
            LayoutUtils.fitInside(pic3, halfWidth, fullHeight);
            LayoutUtils.fitInside(info2, halfWidth, fullHeight);
            LayoutUtils.scaleSize(pic3, 1.3f);
            LayoutUtils.scaleSize(info2, 1.3f);
            float after = fullWidth * 0.25f;
            pic3.setOffsetX(-after);
            info2.setOffsetX(after);
            pic3.addAnimation(AnimationFilters.createSlideVerticalFilter(start, end, pic3.getWidth(), pic3.getHeight(), getOutputWidth(), getOutputHeight(), pic3.getOffsetX(), false));
            info2.addAnimation(AnimationFilters.createSlideVerticalFilter(start, end, info2.getWidth(), info2.getHeight(), getOutputWidth(), getOutputHeight(), info2.getOffsetX(), true));
        }
        pic1.addItem(pic3);
        pic2.addItem(info2);
        res.add(pic1);
        res.add(pic2);
        return res;
    }
}
