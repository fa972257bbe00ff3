/*
 * Builds the filter list for the wedding picture theme. buildFilters first records the output size
 * and the edit items, then clears the list captured in the constructor. For each clip it appends
 * layers chosen by the clip's function type, then a flare frame sequence that starts at that
 * clip's offset. Single pictures get a scale animation or a pan across the frame. Clips with a
 * child picture get two panned halves over a full picture and a blur group, and video clips get a
 * background, a blur group and the clip frame.
 */
package com.video.master.function.edit.keytheme.theme.wedding;

import android.graphics.RectF;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.animation.VectorAnimation;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BlurGroupFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.ExternalOverlayFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.CubicBezier;

import java.util.ArrayList;
import java.util.List;

public class WeddingPicTheme extends FrameComponent {
    private List<EditMediaItem> dataItems;
    /**
     * Holds the list returned by getFilters() in the constructor; buildFilters clears and refills
     * this same list and returns it.
     */
    private List<BaseFilter> nodes;
    /**
     * Both flags are toggled before use by buildAlternatingPicNode and are not reset by
     * buildFilters, so the alternation continues from the previous build.
     */
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * Output size recorded at the start of buildFilters; the layout builders read these fields, so
     * they stay zero until buildFilters has run.
     */
    private int width;
    private int height;

    public WeddingPicTheme(int index, ThemeModel themeConfig) {
        super(index, themeConfig);
        nodes = getFilters();
    }

    /**
     * Full-output "Flare_" frame sequence whose frames are timed from the given start;
     * addLayersFor appends one after every clip's layers.
     */
    private BaseFilter buildFlareNode(long start) {
        FrameAnimationFilter flareFilter = new FrameAnimationFilter();
        flareFilter.addItems(FrameListBuilder.buildSequentialFrameRange(
                getThemeId(), getOutputWidth(), getOutputHeight(), "Flare_", 0, 40, 100, GPUImageScaleType.FULL,
                start, false, true
        ));
        return flareFilter;
    }

    /**
     * Returns three layers in list order: the clip scaled FULL as background, a blur group limited
     * to the clip's time range, then the clip frame with default scaling. Only the blur group is
     * given an explicit time range here.
     */
    private List<BaseFilter> buildVideoLayers(int clipIndex) {
        long start = offsetOf(clipIndex), end = sumTrimDuration(clipIndex);
        List<BaseFilter> nodes = new ArrayList<>();
        ExternalOverlayFilter videoFrame = new ExternalOesAlphaFilter();
        videoFrame.addItem(generateFrameGlImageView(clipIndex));
        ExternalOverlayFilter bgFilter = new ExternalOesAlphaFilter();
        bgFilter.addItem(generateFrameGlImageView(clipIndex, GPUImageScaleType.FULL));
        FilterGroup blurGroup = new BlurGroupFilter();
        blurGroup.addTimeRange(start, end);
        nodes.add(bgFilter);
        nodes.add(blurGroup);
        nodes.add(videoFrame);
        return nodes;
    }

    /**
     * needsLandscapeFit on the main picture and the first child picture picks the layout. When
     * true, the halves are stacked and both pan horizontally, the first with front true and the
     * second with front false. Otherwise they sit side by side and pan vertically, the first with
     * front false and the second with front true.
     */
    private List<BaseFilter> buildDoublePicLayers(int clipIndex) {
        GLImageView pic0 = generateFrameGlImageView(clipIndex, GPUImageScaleType.FULL);
        GLImageView pic1 = generateFrameChildGlImageView(clipIndex, GPUImageScaleType.FULL).get(0);
        boolean horizontal = LayoutUtils.needsLandscapeFit(pic0, pic1);
        List<BaseFilter> nodes;
        if (horizontal) {
            nodes = buildSplitLayers(clipIndex, pic0, pic1, true, true,
                    true, true, false);
            BaseFilter[] bottom = buildPicWithOverlay(clipIndex, true, false);
            // Inserting index 1 first and then index 0 at position 0 gives the order full picture,
            // blur group, half 0, half 1, so both extra layers sit below the halves.
            nodes.add(0, bottom[1]);
            nodes.add(0, bottom[0]);
        } else {
            nodes = buildSplitLayers(clipIndex, pic0, pic1, false, false,
                    false, false, true);
            BaseFilter[] next = buildPicWithOverlay(clipIndex, false, false);
            nodes.add(0, next[1]);
            nodes.add(0, next[0]);
        }
        return nodes;
    }

    /**
     * Each half is inset by a tenth of the output height on the axis that is not split. For
     * example, a 1080x1920 stacked layout has an offset of 192, giving rect0 (192,0,888,960) and
     * rect1 (192,960,888,1920). A 1920x1080 side-by-side layout has an offset of 108, giving rect0
     * (0,108,960,972).
     */
    private List<BaseFilter> buildSplitLayers(int clipIndex, GLImageView pic0, GLImageView pic1,
                                              boolean topBottom, boolean horizontal0, boolean front0,
                                              boolean horizontal1, boolean front1) {
        List<BaseFilter> result = new ArrayList<>();
        long start = offsetOf(clipIndex), end = sumTrimDuration(clipIndex);
        RectF rect0 = new RectF(), rect1 = new RectF();
        VectorAnimation scale = new VectorAnimation();
        float offset = height * 0.1f;
        if (topBottom) {
            rect0.set(offset, 0, width - offset, height / 2.0f);
            rect1.set(offset, height / 2.0f, width - offset, height);
            scale.setValues(offset / width, (width - offset) / width, 0f, 1f);
        } else {
            rect0.set(0, offset, width / 2.0f, height - offset);
            rect1.set(width / 2.0f, offset, width, height - offset);
            scale.setValues(0f, 1f, offset / height, (height - offset) / height);
        }
        // The scale is 1.2 when topBottom and the pan direction agree (horizontal pan in stacked
        // halves, vertical pan in side-by-side halves) and 1.1 otherwise. Both calls from
        // buildDoublePicLayers pass agreeing values, so they get 1.2.
        float pivotScale = topBottom ^ horizontal0 ? 1.1f : 1.2f;
        DefaultFilterGroup group0 = placePicture(rect0, pic0, horizontal0, front0, pivotScale, start, end);
        pivotScale = topBottom ^ horizontal1 ? 1.1f : 1.2f;
        DefaultFilterGroup group1 = placePicture(rect1, pic1, horizontal1, front1, pivotScale, start, end);
        result.add(group0);
        result.add(group1);
        return result;
    }

    /**
     * A video clip is drawn without animation over its time range. An image clip gets two scale
     * animations chained back to back.
     */
    private BaseFilter buildHeadNode(int clipIndex) {
        long start = offsetOf(clipIndex), end = sumTrimDuration(clipIndex);
        GLImageView frame = generateFrameGlImageView(clipIndex, GPUImageScaleType.FULL);
        EditMediaItem info = getEditInfos().get(clipIndex);
        // for video clip
        if (!info.isImage()) {
            ExternalOesAlphaFilter filter = new ExternalOesAlphaFilter();
            filter.addItem(frame);
            filter.addTimeRange(start, end);
            return filter;
        }

        // for image clip
        ScaleAnimation2 scale1to12 = new ScaleAnimation2();
        // The first stage goes from 1.5 to 1.2 between start and start + 1000 ms with the given
        // Bezier interpolator and holds its end value.
        scale1to12.setFromScaleX(1.5f);
        scale1to12.setFromScaleY(1.5f);
        scale1to12.setToScaleX(1.2f);
        scale1to12.setToScaleY(1.2f);
        scale1to12.setInterpolator(new CubicBezier(0, 0, 0.2f, 1.0f));
        scale1to12.setFillAfter(true);
        scale1to12.setStartTime(start);
        scale1to12.setEndTime(start + 1000L);
        ScaleAnimation2 scale12to1CrossFade = new ScaleAnimation2();
        scale12to1CrossFade.setFromScaleX(1.0f);
        scale12to1CrossFade.setFromScaleY(1.0f);
        scale12to1CrossFade.setToScaleX(0.833f);
        scale12to1CrossFade.setToScaleY(0.833f);

        scale12to1CrossFade.setFillAfter(true);
        // The second stage starts when the first ends and finishes at start + 4000 ms regardless
        // of where the clip ends. fillAfter keeps its final value after that.
        scale12to1CrossFade.setStartTime(start + 1000L);
        scale12to1CrossFade.setEndTime(start + 4000L);


        DefaultFilterGroup group = new DefaultFilterGroup();
        frame.addAnimation(scale1to12);
        frame.addAnimation(scale12to1CrossFade);
        group.addItem(frame);
        group.addTimeRange(start, end);

        return group;
    }

    /**
     * zoomIn true scales from 1.0 to 1.2 across the whole clip range, and false from 1.2 to 1.0.
     * addLayersFor passes false for WeddingPicFunctionOne and true for WeddingPicFunctionTwo.
     */
    private BaseFilter buildZoomPicNode(int clipIndex, boolean zoomIn) {
        long start = offsetOf(clipIndex), end = sumTrimDuration(clipIndex);
        ScaleAnimation2 scale = new ScaleAnimation2();
        float from = zoomIn ? 1.0f : 1.2f;
        float to = zoomIn ? 1.2f : 1.0f;
        scale.setFromScaleX(from);
        scale.setFromScaleY(from);
        scale.setToScaleX(to);
        scale.setToScaleY(to);
        scale.setFillAfter(true);
        scale.setStartTime(start);
        scale.setEndTime(end);
        DefaultFilterGroup group = new DefaultFilterGroup();
        GLImageView frame = generateFrameGlImageView(clipIndex, GPUImageScaleType.FULL);
        frame.addAnimation(scale);
        group.addItem(frame);
        group.addTimeRange(start, end);
        return group;
    }

    /**
     * A frame wider than it is tall pans horizontally; any other frame, including a square one,
     * pans vertically. Each orientation flips its own flag first, so starting from false, three
     * landscape pictures in a row get front true, false, true.
     */
    private BaseFilter buildAlternatingPicNode(int clipIndex) {
        GLImageView frame = generateFrameGlImageView(clipIndex, GPUImageScaleType.FULL);
        if (frame.getWidth() > frame.getHeight()) {
            flipHorizontal = !flipHorizontal;
            return buildPicNode(clipIndex, true, flipHorizontal, frame);
        } else {
            flipVertical = !flipVertical;
            return buildPicNode(clipIndex, false, flipVertical, frame);
        }
    }

    /**
     * Pans the frame across the whole output with a fixed 1.1 enlargement along the pan axis.
     */
    private BaseFilter buildPicNode(int clipIndex, boolean horizontal, boolean front,
                                    GLImageView frame) {
        long start = offsetOf(clipIndex), end = sumTrimDuration(clipIndex);
        RectF bounds = new RectF(0, 0, width, height);
        return placePicture(bounds, frame, horizontal, front, 1.1f, start, end);
    }

    // Enlarges the frame along one axis and pans it across the bounds, clipped to those bounds.
    private DefaultFilterGroup placePicture(RectF bounds, GLImageView frame,
                                            boolean horizontal, boolean front, float scale,
                                            long start, long end) {
        // Only the pan axis is enlarged. For example, 1000x500 bounds with scale 1.1 and
        // horizontal true give a 1100x500 box for fitInside. These locals shadow the width and
        // height fields, which is why the texture transform below reads this.width and
        // this.height.
        float width = horizontal ? bounds.width() * scale : bounds.width();
        float height = !horizontal ? bounds.height() * scale : bounds.height();
        LayoutUtils.fitInside(frame, width, height);

        float fromX, toX, fromY, toY;
        // The travel equals the frame size minus the bounds size along the pan axis, while the
        // other axis stays centred. For example, with bounds.left 0, a bounds width of 1000 and a
        // frame width of 1100, front moves x from -100 to 0 and the other direction moves it from
        // 0 to -100.
        if (horizontal) {
            fromY = bounds.centerY() - frame.getHeight() / 2.0f;
            if (front) {
                fromX = bounds.left - (frame.getWidth() - bounds.width());
                toX = bounds.left;
            } else {
                fromX = bounds.left;
                toX = fromX - (frame.getWidth() - bounds.width());
            }
            toY = fromY;
        } else {
            toX = bounds.centerX() - frame.getWidth() / 2.0f;
            if (front) {
                fromY = bounds.top - (frame.getHeight() - bounds.height());
                toY = bounds.top;
            } else {
                fromY = bounds.top;
                toY = fromY - (frame.getHeight() - bounds.height());
            }
            fromX = toX;
        }
        TranslateAnimation2 anim = new TranslateAnimation2();
        anim.setFromX(fromX);
        anim.setToX(toX);
        anim.setFromY(fromY);
        anim.setToY(toY);
        anim.setStartTime(start);
        anim.setEndTime(end);
        frame.addAnimation(anim);

        DefaultFilterGroup group = new DefaultFilterGroup();
        group.addItem(frame);
        group.addTimeRange(start, end);
        // The transform is the bounds expressed as fractions of the output size. For example,
        // (192,0,888,960) in 1080x1920 gives about 0.178 to 0.822 across and 0 to 0.5 down.
        group.setTextureTransform(new VectorAnimation(
                bounds.left / this.width, bounds.right / this.width,
                bounds.top / this.height, bounds.bottom / this.height
        ));
        return group;
    }

    private void addLayersFor(int clipIndex) {
        // Indexes the list captured in buildFilters; unmatched types get only the flare.
        KeyThemeFunctionType type = dataItems.get(clipIndex).getFunctionType();
        // WeddingPicFunctionThree and WeddingPicFunctionFour share the alternating pan, and each
        // pair of double or video types shares one builder.
        switch (type) {
            case WeddingPicFunctionHead:
                nodes.add(buildHeadNode(clipIndex));
                break;
            case WeddingPicFunctionOne:
                nodes.add(buildZoomPicNode(clipIndex, false));
                break;
            case WeddingPicFunctionTwo:
                nodes.add(buildZoomPicNode(clipIndex, true));
                break;
            case WeddingPicFunctionThree:
            case WeddingPicFunctionFour:
                nodes.add(buildAlternatingPicNode(clipIndex));
                break;
            case WeddingDoublePicFunctionOne:
            case WeddingDoublePicFunctionTwo:
                nodes.addAll(buildDoublePicLayers(clipIndex));
                break;
            case WeddingVideoFunctionOne:
            case WeddingVideoFunctionTwo:
                nodes.addAll(buildVideoLayers(clipIndex));
                break;
            default:
                break;
        }
        // Appended for every clip after that clip's layers, including types that the switch leaves
        // without layers.
        nodes.add(buildFlareNode(offsetOf(clipIndex)));
    }

    /**
     * Returns a two-element array: index 0 is the full-output panned picture and index 1 is a blur
     * group over the clip's range. buildDoublePicLayers relies on this order.
     */
    private BaseFilter[] buildPicWithOverlay(int clipIndex, boolean horizontal, boolean front) {
        long start = offsetOf(clipIndex), end = sumTrimDuration(clipIndex);
        BaseFilter runParl = buildPicNode(clipIndex, horizontal, front,
                generateFrameGlImageView(clipIndex, GPUImageScaleType.FULL));
        FilterGroup overlayGroup = new BlurGroupFilter();
        overlayGroup.addTimeRange(start, end);
        return new BaseFilter[] { runParl, overlayGroup };
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        // Size and items must be recorded before the loop, because every builder reads them
        // through the fields.
        width = getOutputWidth();
        height = getOutputHeight();
        dataItems = getEditInfos();
        nodes.clear();
        final int count = getEditInfos().size();
        for (int i = 0; i < count; ++i) {
            addLayersFor(i);
        }

        return nodes;
    }
}
