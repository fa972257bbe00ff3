/*
 * Builds the per-item filter layers for the urban theme. buildFilters records the output size,
 * then walks every edit item, and dispatchScene appends the layers that the item's function type
 * calls for into one reused list. Single-media types zoom one full-frame view and add timed noise,
 * glitch or spectrum windows. Double types split the frame into two or three panes through
 * isSplitScreen and buildClip, each cropped by its own texture transform and topped with frame
 * sequences or a bitmap. Video types wrap the item in an external-texture filter with a shader
 * effect. The pane layouts read sceneWidth and sceneHeight, so they depend on buildFilters setting
 * them first.
 */
package com.video.master.function.edit.keytheme.theme.urban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.FillScaleAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLView;
import com.video.master.gpuimage.animation.VectorAnimation;
import com.video.master.gpuimage.effect.shader.ChromaticPulseRedFilter;
import com.video.master.gpuimage.effect.shader.ChromaticPulseSplitFilter;
import com.video.master.gpuimage.effect.shader.ChromaticSpectrumFilter;
import com.video.master.gpuimage.effect.shader.FadeLayer;
import com.video.master.gpuimage.effect.shader.LineNoiseFilter;
import com.video.master.gpuimage.effect.shader.RgbNoiseFilter;
import com.video.master.gpuimage.effect.shader.ScanlineGlitchFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BitmapGpuFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.ExternalOverlayFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class UrbanSceneLayers extends FrameComponent {

    private List<BaseFilter> layers;
    /**
     * Output size captured at the start of each buildFilters call; all pane rectangles, frame list
     * sizes and frame offsets are computed from these two values.
     */
    private int sceneWidth;
    private int sceneHeight;

    /**
     * The list comes from getFilters() once, here, and buildFilters() clears and refills that same
     * list on each build.
     */
    public UrbanSceneLayers(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
        layers = getFilters();
    }

    /**
     * Splits the item's main view and its first child view into two panes, or three in some
     * ratios, zooms them in opposite directions and overlays the "3_000" frame sequence on the
     * second pane.
     */
    private List<BaseFilter> buildDoubleTwoLayers(int i) {
        long start = offsetOf(i);
        long end = sumTrimDuration(i);
        GLImageView firstView = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        GLImageView secondView = generateFrameChildGlImageView(i, GPUImageScaleType.FULL).get(0);

        firstView.setStartTime(start);
        firstView.setEndTime(end);
        secondView.setStartTime(start);
        secondView.setEndTime(end);

        // The first view zooms from 1.5 to 1.0 while the second zooms from 1.0 to 1.5 over the
        // same 4700 after start, so the two panes move against each other.
        FillScaleAnimation anim1 = Animation2.createFillScaleAnimation();
        anim1.setFillTimeRange(start, start + 4700);
        anim1.setScaleAll(1.5f, 1.0f);
        anim1.setTextureCrop(true);
        anim1.applyTo(firstView);
        FillScaleAnimation anim2 = Animation2.createFillScaleAnimation();
        anim2.setFillTimeRange(start, start + 4700);
        anim2.setScaleAll(1.0f, 1.5f);
        anim2.setTextureCrop(true);
        anim2.applyTo(secondView);
        RectF r1 = new RectF();
        RectF r2 = new RectF();
        RectF r3 = null;
        // When split is true the panes stack vertically, each full width with part of the height;
        // otherwise they sit side by side.
        boolean split = isSplitScreen(firstView, secondView);
        int listWidth = 0;
        int listHeight = 0;
        if (split) {
            // A 9:16 portrait output gets three horizontal bands. For 1080x1920 the bands end at
            // 640, about 1280.6 and 1920, and each frame list is 1080x640.
            if (LayoutUtils.isPortrait916Ratio()) {
                listWidth = sceneWidth;
                listHeight = sceneHeight / 3;
                r1.set(0, 0, sceneWidth, sceneHeight / 3.0f);
                r2.set(0, (sceneHeight / 3.0f), sceneWidth, (sceneHeight * 0.667f));
                r3 = new RectF(0, (sceneHeight * 0.667f), sceneWidth, sceneHeight);
            } else {
                listWidth = sceneWidth;
                listHeight = sceneHeight / 2;
                r1.set(0, 0, sceneWidth, sceneHeight / 2.0f);
                r2.set(0, sceneHeight / 2.0f, sceneWidth, sceneHeight);
            }
        } else {
            // A wide output that is not split gets three vertical columns; for 1920x1080 they end
            // at 640, about 1280.6 and 1920.
            if (LayoutUtils.isWideRatio()) {
                listWidth = sceneWidth / 3;
                listHeight = sceneHeight;
                r1.set(0, 0, sceneWidth / 3.0f, sceneHeight);
                r2.set((sceneWidth / 3.0f), 0, (sceneWidth * 0.667f), sceneHeight);
                r3 = new RectF((sceneWidth * 0.667f), 0, sceneWidth, sceneHeight);
            } else {
                // Every other layout uses two halves, so the frame list covers one half of the
                // output.
                listWidth = sceneWidth / 2;
                listHeight = sceneHeight;
                r1.set(0, 0, sceneWidth / 2.0f, sceneHeight);
                r2.set(sceneWidth / 2.0f, 0, sceneWidth, sceneHeight);
            }
        }

        BaseFilter group1 = buildClip(r1, firstView, start, end);
        BaseFilter group2 = buildClip(r2, secondView, start, end);
        DefaultFilterGroup group3 = null;

        //三分屏时的第三块区域
        if (r3 != null) {
            // A separate view of the same media is made for the third band because buildClip moves
            // and resizes the view it is given, so reusing firstView would pull the first pane
            // into the third band.
            GLImageView firstViewCopy = generateFrameGlImageView(i, GPUImageScaleType.FULL);
            firstViewCopy.setStartTime(start);
            firstViewCopy.setEndTime(end);
            FillScaleAnimation anim3 = Animation2.createFillScaleAnimation();
            anim3.setFillTimeRange(start, start + 4700);
            anim3.setScaleAll(1.5f, 1.0f);
            anim3.setTextureCrop(true);
            anim3.applyTo(firstViewCopy);
            group3 = buildClip(r3, firstViewCopy, start, end);
        }

        // The frame list is sized to a single pane (listWidth by listHeight), not to the whole
        // output.
        List<GLImageView> pics =
                FrameListBuilder.buildFrameList(getThemeId(), listWidth, listHeight, "3_000", 0, 54, 50, GPUImageScaleType.FULL, start, end, true);

        // Frames are repositioned only in the two-pane case, where they are centred on the second
        // pane. For a split 1080x1080 output with a 540-high frame, posY = -(540 - 540)/2 + 540 =
        // 540, the top of the lower half.
        if (group3 == null) {
            for (GLView v : pics) {
                v.setGravity(0);
                if (split) {
                    v.setPosX(-(v.getWidth() - sceneWidth) / 2.0f);
                    v.setPosY(-(v.getHeight() - sceneHeight / 2.0f) / 2.0f + sceneHeight / 2.0f);
                } else {
                    v.setPosX(-(v.getWidth() - sceneWidth / 2.0f) / 2.0f + sceneWidth / 2.0f);
                    v.setPosY(-(v.getHeight() - sceneHeight) / 2.0f);
                }
            }
        }

        FrameAnimationFilter filter = FrameAnimationFilter.create();
        filter.addItems(pics);
        // Sharing group2's texture transform confines the frame overlay to the second pane's
        // region.
        filter.setTextureTransform(group2.getTextureTransform());

        List<BaseFilter> result = new ArrayList<>();
        // layout1 holds the first pane, the third band when present and a FadeLayer; layout2 holds
        // the second pane and its frame overlay. Both get the item's start-to-end range.
        FilterGroup layout1 = new FilterGroup();
        FilterGroup layout2 = new FilterGroup();
        layout1.addFilter(group1);
        if (group3 != null) {
            layout1.addFilter(group3);
        }
        layout1.addFilter(new FadeLayer());
        layout1.addTimeRange(start, end);
        layout2.addFilter(group2);
        layout2.addFilter(filter);
        layout2.addTimeRange(start, end);
        result.add(layout1);
        result.add(layout2);
        return result;
    }

    private List<BaseFilter> buildSingleOneLayers(int i) {
        // The view starts 400 before the item's own offset, so its zoom-in begins ahead of the
        // item's start.
        long start = offsetOf(i) - 400;
        long end = sumTrimDuration(i);
        GLImageView view = generateFrameGlImageView(i, GPUImageScaleType.FULL);

        view.setStartTime(start);
        view.setEndTime(end);

        // Two chained zooms act on the same view: 2.3 to 1.3 in the first 400, then 1.3 to 1.0
        // until 5000 after start.
        FillScaleAnimation anim = Animation2.createFillScaleAnimation();
        anim.setFillTimeRange(start, start + 400);
        anim.setScaleAll(2.3f, 1.3f);
        anim.applyTo(view);

        FillScaleAnimation anim2 = Animation2.createFillScaleAnimation();
        anim2.setFillTimeRange(start + 400, start + 5000);
        anim2.setScaleAll(1.3f, 1.0f);
        anim2.applyTo(view);

        DefaultFilterGroup group = new DefaultFilterGroup();
        group.addItem(view);
        group.addTimeRange(start, end);

        //1s后开始，每1.2s进行一次故障
        BaseFilter glitchFilter = new ScanlineGlitchFilter();
        // With start 0 and end 4000 the windows are 1000-1600, 2200-2800 and 3400-4000. With end
        // 3500 the last window still runs to 4000, because only the window's start is checked
        // against the end.
        for (long j = start + 1000; j < view.getEndTime(); j += 1200) {
            glitchFilter.addTimeRange(j, j + 600);
        }

        List<BaseFilter> result = new ArrayList<>();
        result.add(group);
        result.add(glitchFilter);
        return result;
    }

    /**
     * Shows one full-frame view with a fast zoom (4.0 to 1.5 within 300) followed by a slow one
     * (1.5 to 1.0 until 4300), plus alternating scanline-glitch and spectrum windows.
     */
    private List<BaseFilter> buildSingleTwoLayers(int i) {
        long start = offsetOf(i);
        long end = sumTrimDuration(i);
        GLImageView view = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        view.setStartTime(start);
        view.setEndTime(end);
        FillScaleAnimation anim1 = Animation2.createFillScaleAnimation();
        anim1.setFillTimeRange(start, start + 300);
        anim1.setScaleAll(4.0f, 1.5f);
        anim1.applyTo(view);
        FillScaleAnimation anim2 = Animation2.createFillScaleAnimation();
        anim2.setFillTimeRange(start + 300, start + 4300);
        anim2.setScaleAll(1.5f, 1.0f);
        anim2.applyTo(view);

        DefaultFilterGroup group = new DefaultFilterGroup();
        group.addItem(view);
        group.addTimeRange(start, end);

        BaseFilter scanlineFilter = new ScanlineGlitchFilter();
        for (long j = start + 1400; j < view.getEndTime(); j += 1100) {
            scanlineFilter.addTimeRange(j, j + 500);
        }
        ChromaticSpectrumFilter spectrumFilter = new ChromaticSpectrumFilter();
        spectrumFilter.addTimeRange(start, start + 1400);
        // The spectrum windows fill the gaps between the scanline windows. With start 0: spectrum
        // 0-1400, scanline 1400-1900, spectrum 1900-2500, scanline 2500-3000, spectrum 3000-3600,
        // and so on until a window's start reaches the view's end.
        for (long j = start + 1900; j < view.getEndTime(); j += 1100) {
            spectrumFilter.addTimeRange(j, j + 600);
        }

        List<BaseFilter> result = new ArrayList<>();
        result.add(group);
        result.add(scanlineFilter);
        result.add(spectrumFilter);
        return result;
    }

    /**
     * Shows one full-frame view zoomed from 1.5 to 1.0 over 5500. RGB noise runs once at 700-1300
     * after start, then for 500 every 1100 from start + 2000.
     */
    private List<BaseFilter> buildSingleThreeLayers(int i) {
        long start = offsetOf(i);
        long end = sumTrimDuration(i);
        GLImageView view = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        view.setStartTime(start);
        view.setEndTime(end);

        FillScaleAnimation anim1 = Animation2.createFillScaleAnimation();
        anim1.setFillTimeRange(start, start + 5500);
        anim1.setScaleAll(1.5f, 1.0f);
        anim1.applyTo(view);

        DefaultFilterGroup group = new DefaultFilterGroup();
        group.addItem(view);
        group.addTimeRange(start, end);

        BaseFilter noiseFilter = new RgbNoiseFilter();
        noiseFilter.addTimeRange(start + 700, start + 1300);
        for (long j = start + 2000; j < view.getEndTime(); j += 1100) {
            noiseFilter.addTimeRange(j, j + 500);
        }

        List<BaseFilter> result = new ArrayList<>();
        result.add(group);
        result.add(noiseFilter);
        return result;
    }

    /**
     * Shows the same media in two panes, each with its own view. A frame sequence and a bitmap are
     * stacked on the first pane, and line noise on the second.
     */
    private List<BaseFilter> buildSingleFourLayers(int i) {
        long start = offsetOf(i);
        long end = sumTrimDuration(i);
        GLImageView firstView = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        // Both views come from generateFrameGlImageView with the same index, unlike the double
        // types, which take the second view from the child list. Two objects are needed because
        // buildClip places each one in its own rectangle.
        GLImageView secondView = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        firstView.setStartTime(start);
        firstView.setEndTime(end);
        secondView.setStartTime(start);
        secondView.setEndTime(end);
        FillScaleAnimation anim1 = Animation2.createFillScaleAnimation();
        anim1.setFillTimeRange(start, start + 5400);
        anim1.setScaleAll(1.5f, 1.0f);
        anim1.setTextureCrop(true);
        anim1.applyTo(firstView);
        FillScaleAnimation anim2 = Animation2.createFillScaleAnimation();
        anim2.setFillTimeRange(start, start + 5400);
        anim2.setScaleAll(1.5f, 1.0f);
        anim2.setTextureCrop(true);
        anim2.applyTo(secondView);
        RectF r1 = new RectF();
        RectF r2 = new RectF();
        boolean split = isSplitScreen(firstView, secondView);
        if (split) {
            r1.set(0, 0, sceneWidth, sceneHeight / 2.0f);
            r2.set(0, sceneHeight / 2.0f, sceneWidth, sceneHeight);
        } else {
            r1.set(0, 0, sceneWidth / 2.0f, sceneHeight);
            r2.set(sceneWidth / 2.0f, 0, sceneWidth, sceneHeight);
        }
        BaseFilter group1 = buildClip(r1, firstView, start, end);
        BaseFilter group2 = buildClip(r2, secondView, start, end);

        // Each pane is half the output along the split axis; for a split 1080x1920 output the
        // frames are 1080x960.
        int listWidth = (!split) ? (sceneWidth / 2) : sceneWidth;
        int listHeight = (split) ? (sceneHeight / 2) : sceneHeight;
        List<GLImageView> pics = FrameListBuilder.buildFrameList(getThemeId(), listWidth, listHeight, "3_000", 0, 54, 50, GPUImageScaleType.FULL, start, end, true);

        // These offsets centre each frame over the first pane, with no shift toward the second.
        // Side by side on 1920x1080 with a 960-wide frame, posX = -(960 - 960)/2 = 0.
        for (GLView v : pics) {
            v.setGravity(0);
            if (split) {
                v.setPosX(-(v.getWidth() - sceneWidth) / 2.0f);
                v.setPosY(-(v.getHeight() - sceneHeight / 2.0f) / 2.0f);
            } else {
                v.setPosX(-(v.getWidth() - sceneWidth / 2.0f) / 2.0f);
                v.setPosY(-(v.getHeight() - sceneHeight) / 2.0f);
            }
        }

        FrameAnimationFilter filter = FrameAnimationFilter.create();
        filter.addItems(pics);
        filter.setTextureTransform(group1.getTextureTransform());

        // The drawable is decoded again on every build. The bitmap filter and the frame filter
        // both take group1's transform, so they cover the first pane.
        Bitmap overlayBitmap = BitmapFactory.decodeResource(WowApplication.getApp().getResources(), com.zalmevik.video.master.R.drawable.ain);
        BitmapGpuFilter bitmapFilter = new BitmapGpuFilter();
        bitmapFilter.setBitmap(overlayBitmap);
        bitmapFilter.setTextureTransform(group1.getTextureTransform());

        FilterGroup layout1 = new FilterGroup();
        FilterGroup layout2 = new FilterGroup();
        layout1.addFilter(group1);
        layout1.addFilter(bitmapFilter);
        layout1.addFilter(filter);
        layout1.addTimeRange(start, end);
        layout2.addFilter(group2);
        layout2.addFilter(new LineNoiseFilter());
        layout2.addTimeRange(start, end);
        List<BaseFilter> result = new ArrayList<>();
        // layout2 is put into the list before layout1, the reverse of the order in which they are
        // built.
        result.add(layout2);
        result.add(layout1);
        return result;
    }

    /**
     * Wraps the item's view in an external-texture alpha filter and adds RGB noise windows. Unlike
     * the picture builders, it sets no start or end on the view and no time range on the group, so
     * gl.getEndTime() is whatever generateFrameGlImageView set.
     */
    private BaseFilter buildVideoOneLayer(int i) {
        long start = offsetOf(i);
        ExternalOverlayFilter filter = new ExternalOesAlphaFilter();
        GLImageView gl = generateFrameGlImageView(i, GPUImageScaleType.FULL);

        filter.addItem(gl);

        RgbNoiseFilter noiseFilter = new RgbNoiseFilter();
        // Uses the same schedule as buildSingleOneLayers: on for 600 every 1200 from start + 1000,
        // for example 1000-1600 and 2200-2800 when start is 0.
        for (long j = start + 1000; j < gl.getEndTime(); j += 1200) {
            noiseFilter.addTimeRange(j, j + 600);
        }

        FilterGroup layout = new FilterGroup();
        layout.addFilter(filter);
        layout.addFilter(noiseFilter);
        return layout;
    }

    /**
     * Uses the same wrapper as buildVideoOneLayer, but a chromatic pulse split runs over the whole
     * span from the item's offset to the view's end time.
     */
    private BaseFilter buildVideoTwoLayer(int i) {
        long start = offsetOf(i);
        ExternalOverlayFilter filter = new ExternalOesAlphaFilter();
        GLImageView gl = generateFrameGlImageView(i, GPUImageScaleType.FULL);

        filter.addItem(gl);

        ChromaticPulseSplitFilter chroFilter = new ChromaticPulseSplitFilter();
        chroFilter.addTimeRange(start, gl.getEndTime());

        FilterGroup layout = new FilterGroup();
        layout.addFilter(filter);
        layout.addFilter(chroFilter);
        return layout;
    }

    /**
     * && binds tighter than ||, so this reads as (square and not 4:5 and both views landscape) or
     * 9:16 portrait. A 9:16 output always splits, whatever the views' orientation.
     */
    private boolean isSplitScreen(GLImageView gl1, GLImageView gl2) {
        return LayoutUtils.isSquareRatio() && !LayoutUtils.isFourFiveRatio() && LayoutUtils.isBothLandscape(gl1, gl2) || LayoutUtils.isPortrait916Ratio();
    }

    //将视图适配并居中到指定区域，纹理变换按区域裁剪
    private DefaultFilterGroup buildClip(RectF r, GLImageView v, long start, long end) {
        LayoutUtils.fitInside(v, r.width(), r.height());
        // The view's position is set here, so passing one view to two calls leaves it where the
        // last call put it; buildDoubleOneLayers does this only with the same rectangle.
        v.setPosX((r.centerX() - v.getWidth() / 2.0f));
        v.setPosY((r.centerY() - v.getHeight() / 2.0f));
        v.setGravity(0);
        DefaultFilterGroup group = new DefaultFilterGroup();
        group.addItem(v);
        group.addTimeRange(start, end);
        // The transform is the rectangle expressed as fractions of the output. For 1080x1920 and r
        // = (0, 640, 1080, 1280.6) it is left 0, right 1, top about 0.333 and bottom about 0.667.
        group.setTextureTransform(new VectorAnimation(r.left / getOutputWidth(), r.right / getOutputWidth(), r.top / getOutputHeight(), r.bottom / getOutputHeight()));
        return group;
    }

    /**
     * Appends to the shared layers list whatever the builder matching item i's function type
     * returns; types without a case add nothing.
     */
    private void dispatchScene(int i) {
        EditMediaItem item = getEditInfos().get(i);
        KeyThemeFunctionType type = item.getFunctionType();
        // A null function type throws NullPointerException at this switch.
        switch (type) {
            case UrbanSceneSingleOne:
                layers.addAll(buildSingleOneLayers(i));
                break;
            case UrbanSceneSingleTwo:
                layers.addAll(buildSingleTwoLayers(i));
                break;
            case UrbanSceneSingleThree:
                layers.addAll(buildSingleThreeLayers(i));
                break;
            case UrbanSceneSingleFour:
                layers.addAll(buildSingleFourLayers(i));
                break;
            case UrbanSceneDoubleOne:
                layers.addAll(buildDoubleOneLayers(i));
                break;
            case UrbanSceneDoubleTwo:
                layers.addAll(buildDoubleTwoLayers(i));
                break;
            case UrbanSceneVideoOne:
                layers.add(buildVideoOneLayer(i));
                break;
            case UrbanSceneVideoTwo:
                layers.add(buildVideoTwoLayer(i));
                break;
            default:
                break;
        }
    }

    /**
     * Splits two panes whose halves of the item's time are marked in turn. In the first half the
     * mask sequence and bitmap sit on the first pane; in the second half they sit on the second
     * pane. Meanwhile a red chromatic pulse runs on the opposite pane.
     */
    private List<BaseFilter> buildDoubleOneLayers(int i) {
        long start = offsetOf(i);
        long end = sumTrimDuration(i);
        // Integer midpoint: for start 2000 and end 8000 it is 5000; for 0 and 4999 it is 2499.
        long middle = (start + end) / 2;
        GLImageView firstView = generateFrameGlImageView(i, GPUImageScaleType.FULL);
        GLImageView secondView = generateFrameChildGlImageView(i, GPUImageScaleType.FULL).get(0);
        firstView.setStartTime(start);
        firstView.setEndTime(end);
        secondView.setStartTime(start);
        secondView.setEndTime(end);
        FillScaleAnimation anim1 = Animation2.createFillScaleAnimation();
        // The first view zooms from 1.2 to 1.0 during 0-2300 after start, and the second during
        // 2300-4600, so the two zooms run one after the other.
        anim1.setFillTimeRange(start, start + 2300);
        anim1.setScaleAll(1.2f, 1.0f);
        anim1.setTextureCrop(true);
        anim1.applyTo(firstView);
        FillScaleAnimation anim2 = Animation2.createFillScaleAnimation();
        anim2.setFillTimeRange(start + 2300, start + 4600);
        anim2.setScaleAll(1.2f, 1.0f);
        anim2.setTextureCrop(true);
        anim2.applyTo(secondView);
        RectF r1 = new RectF();
        RectF r2 = new RectF();
        boolean split = isSplitScreen(firstView, secondView);
        if (split) {
            r1.set(0, 0, sceneWidth, sceneHeight / 2.0f);
            r2.set(0, sceneHeight / 2.0f, sceneWidth, sceneHeight);
        } else {
            r1.set(0, 0, sceneWidth / 2.0f, sceneHeight);
            r2.set(sceneWidth / 2.0f, 0, sceneWidth, sceneHeight);
        }
        BaseFilter group1 = buildClip(r1, firstView, start, end);
        BaseFilter group2 = buildClip(r2, secondView, start, end);
        // A second clip of secondView in the same rectangle, limited to middle through end, gives
        // the second-half overlays in layout3 a base of their own.
        DefaultFilterGroup group3 = buildClip(r2, secondView, middle, end);

        Bitmap overlayBitmap = BitmapFactory.decodeResource(WowApplication.getApp().getResources(), com.zalmevik.video.master.R.drawable.ain);

        BitmapGpuFilter overlayFilterBefore = new BitmapGpuFilter();
        BitmapGpuFilter overlayFilterAfter = new BitmapGpuFilter();

        ChromaticPulseRedFilter splitFilterAfter = new ChromaticPulseRedFilter();
        ChromaticPulseRedFilter splitFilterBefore = new ChromaticPulseRedFilter();

        FrameAnimationFilter filterBefore = FrameAnimationFilter.create();
        FrameAnimationFilter filterAfter = FrameAnimationFilter.create();
        FilterGroup layout1 = new FilterGroup();
        FilterGroup layout2 = new FilterGroup();
        FilterGroup layout3 = new FilterGroup();

        int listWidth = (!split) ? (sceneWidth / 2) : sceneWidth;
        int listHeight = (split) ? (sceneHeight / 2) : sceneHeight;
        // The mask sequence begins at start and is centred over the first pane. pics2 below begins
        // at middle and is shifted by half the output onto the second pane: +540 on y for a split
        // 1080x1080 output, or +sceneWidth/2 on x side by side.
        List<GLImageView> pics = FrameListBuilder.buildSequentialFrames(getThemeId(), listWidth, listHeight, "Mask_000", 0, 47, 50, GPUImageScaleType.FULL, start, false, true);

        for (GLView v : pics) {
            v.setGravity(0);
            if (split) {
                v.setPosX(-(v.getWidth() - sceneWidth) / 2.0f);
                v.setPosY(-(v.getHeight() - sceneHeight / 2.0f) / 2.0f);
            } else {
                v.setPosX(-(v.getWidth() - sceneWidth / 2.0f) / 2.0f);
                v.setPosY(-(v.getHeight() - sceneHeight) / 2.0f);
            }
        }
        filterBefore.addItems(pics);
        filterBefore.setTextureTransform(group1.getTextureTransform());

        List<GLImageView> pics2 = FrameListBuilder.buildSequentialFrames(getThemeId(), listWidth, listHeight, "Mask_000", 0, 47, 50, GPUImageScaleType.FULL, middle, false, true);

        for (GLView v : pics2) {
            v.setGravity(0);
            if (split) {
                v.setPosX(-(v.getWidth() - sceneWidth) / 2.0f);
                v.setPosY(-(v.getHeight() - sceneHeight / 2.0f) / 2.0f + sceneHeight / 2.0f);
            } else {
                v.setPosX(-(v.getWidth() - sceneWidth / 2.0f) / 2.0f + sceneWidth / 2.0f);
                v.setPosY(-(v.getHeight() - sceneHeight) / 2.0f);
            }
        }
        filterAfter.addItems(pics2);
        filterAfter.setTextureTransform(group2.getTextureTransform());

        overlayFilterBefore.setBitmap(overlayBitmap);
        overlayFilterBefore.addTimeRange(start, middle);
        overlayFilterBefore.setTextureTransform(group1.getTextureTransform());

        overlayFilterAfter.setBitmap(overlayBitmap);
        overlayFilterAfter.addTimeRange(middle, end);
        overlayFilterAfter.setTextureTransform(group2.getTextureTransform());

        splitFilterAfter.addTimeRange(middle, end);
        splitFilterBefore.addTimeRange(start, middle);

        layout1.addFilter(group1);
        layout1.addFilter(overlayFilterBefore);
        // The filter named "After" runs in the second half but sits in layout1. The one named
        // "Before" runs in the first half but sits in layout2. Only the time ranges decide when
        // each one shows.
        layout1.addFilter(splitFilterAfter);
        layout1.addFilter(filterBefore);
        layout2.addFilter(group2);
        layout2.addFilter(splitFilterBefore);
        layout3.addFilter(group3);
        layout3.addFilter(overlayFilterAfter);
        layout3.addFilter(filterAfter);

        // layout2 comes first, then layout1, then layout3, which carries the second-half overlays.
        List<BaseFilter> result = new ArrayList<>();
        result.add(layout2);
        result.add(layout1);
        result.add(layout3);
        return result;
    }

    @Override
    protected List<BaseFilter> buildFilters() {

        // The size is read before any item is dispatched, so every pane builder works from the
        // current output size.
        sceneWidth = getOutputWidth();
        sceneHeight = getOutputHeight();

        layers.clear();
        int i = 0;
        // Items are handled in index order, so each item's filters follow those of all earlier
        // items in the list.
        for (int size = getEditInfos().size(); i < size; i++) {
            dispatchScene(i);
        }
        return layers;
    }
}
