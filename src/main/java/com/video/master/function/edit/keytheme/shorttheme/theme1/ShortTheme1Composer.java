/*
 * Builds the GPU layer stack for this short theme from the edited clips, its two texts and an
 * animated border. buildFilters sets the layout sizes for the canvas ratio, then adds each clip
 * twice: once with FULL scaling as a background and once with FIT scaling on top, with the blur
 * group filter placed between the two groups and given each clip's time span. Image and non-image
 * clips go into separate filters. onFilterListChanged adds the title background, title and
 * subtitle; the title and subtitle layers must be built first because they set the widths that
 * size the background. The white border overlay is added last, so it is drawn over everything.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import android.graphics.Bitmap;
import android.view.Gravity;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.shorttheme.base.BorderShaderParams;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeGroupBorderFilter;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeRenderer;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.FillScaleAnimation;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BlurGroupFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.ListUtils;
import com.video.master.utils.BitmapUtils;

import java.util.List;

public class ShortTheme1Composer extends ShortThemeRenderer {

    //非图片文件显示层
    ExternalOesAlphaFilter unselectedClips;
    //图片文件显示层
    DefaultFilterGroup selectedClips;
    /**
     * Receives the start and end time of every clip.
     */
    BlurGroupFilter maskLayer;

    //非图片文件显示层
    ExternalOesAlphaFilter unselectedOverlays;
    //图片文件显示层
    DefaultFilterGroup selectedOverlays;

    /**
     * The limit for text width is maxTextWidth * 0.85, and the text background grows by 1 / 0.85
     * around its text.
     */
    private static float LAYOUT_SCALE = 0.85f;

    private int titleWidth;
    private int titleHeight;
    private int subtitleWidth;
    private int subtitleHeight;

    private int bgTopY;
    private int titleY;
    private int subtitleY;

    private int bgHeight;
    private int minBgWidth;
    private int maxTextWidth;

    public ShortTheme1Composer(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    /**
     * Positions and sizes come in three sets, chosen by canvas ratio, and are scaled to the
     * canvas; onFilterListChanged and the text layers read them, so this must run first.
     */
    private void initSizes() {
        if (LayoutUtils.isWideRatio()) {
            bgTopY = (int) scaleToCanvas(80);
            titleY = (int) scaleToCanvas(150);
            subtitleY = (int) scaleToCanvas(230);

            bgHeight = (int) scaleToCanvas(210);
            minBgWidth = (int) scaleToCanvas(320);
            maxTextWidth = (int) scaleToCanvas(500);

        } else if (LayoutUtils.isFourFiveRatio() || LayoutUtils.isSquareRatio()) {
            bgTopY = (int) scaleToCanvas(200);
            titleY = (int) scaleToCanvas(280);
            subtitleY = (int) scaleToCanvas(375);

            bgHeight = (int) scaleToCanvas(250);
            minBgWidth = (int) scaleToCanvas(400);
            maxTextWidth = (int) scaleToCanvas(600);
        } else {
            bgTopY = (int) scaleToCanvas(200);
            titleY = (int) scaleToCanvas(302);
            subtitleY = (int) scaleToCanvas(395);

            bgHeight = (int) scaleToCanvas(300);
            minBgWidth = (int) scaleToCanvas(580);
            maxTextWidth = (int) scaleToCanvas(800);
        }
    }

    @Override
    protected void buildFilters(List<BaseFilter> leadingFilters, List<BaseFilter> splitFilters) {

        initSizes();

        unselectedClips = new ExternalOesAlphaFilter();
        selectedClips = new DefaultFilterGroup();
        maskLayer = new BlurGroupFilter();

        unselectedOverlays = new ExternalOesAlphaFilter();
        selectedOverlays = new DefaultFilterGroup();

        /* 素材层 */
        int length = getEditInfos().size();
        for (int i = 0; i < length; i++) {
            // Image clips go to the DefaultFilterGroup filters and other clips to the
            // ExternalOesAlphaFilter filters, for both the background and the top copy.
            boolean isSelected = getEditInfos().get(i).isImage();

            GLImageView clip;
            GLImageView overlay;

            // Only the first clip uses createClipLayer; every later clip uses
            // createSecondaryClipLayer.
            if (i == 0) { // 首个
                clip = createClipLayer(i, true);
                overlay = createClipLayer(i, false);
            } else { //后续
                clip = createSecondaryClipLayer(i, true);
                overlay = createSecondaryClipLayer(i, false);
            }
            if (isSelected) {
                selectedClips.addItem(clip);
                selectedOverlays.addItem(overlay);
            } else {
                unselectedClips.addItem(clip);
                unselectedOverlays.addItem(overlay);
            }
            maskLayer.addTimeRange(clip.getStartTime(), clip.getEndTime());
        }

        // Layer order: background copies, blur group, top copies, text layers, border.
        leadingFilters.add(unselectedClips);
        leadingFilters.add(selectedClips);

        leadingFilters.add(maskLayer);

        leadingFilters.add(unselectedOverlays);
        leadingFilters.add(selectedOverlays);
        /* 文字层 */
        onFilterListChanged(splitFilters);
        leadingFilters.addAll(splitFilters);

        /* 装饰层 */
        leadingFilters.add(createFrameOverlay());
    }

    @Override
    protected void onFilterListChanged(List<BaseFilter> filterList) {
        OverlayFilter titleLayer = createTitleLayer();
        OverlayFilter subtitleLayer = createSubtitleLayer();

        // Compound assignment on an int truncates: with widths 500 and 300, 500 * 1.176 gives 588,
        // which stays if minBgWidth is 580; a 400-wide title gives 470, which is raised to 580.
        int bgWidth = titleWidth > subtitleWidth ? titleWidth : subtitleWidth;
        bgWidth *= 1 / LAYOUT_SCALE;
        if (bgWidth < minBgWidth) {
            bgWidth = minBgWidth;
        }

        FrameAnimationFilter titleBackground = createTitleBackground(bgWidth, bgHeight);

        filterList.add(titleBackground);
        filterList.add(titleLayer);
        filterList.add(subtitleLayer);
    }

    private FrameAnimationFilter createTitleBackground(int bgWidth, int bgHeight) {
        // Both frame sequences are then resized to bgWidth by bgHeight and centred on the canvas.
        List<GLImageView> tails = LayoutUtils.createLoopTailClips(getThemeId(), bgWidth, bgHeight, "title_bg_000", 0, 49, 40,
                GPUImageScaleType.FIT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0, 0, 5240, true);
        List<GLImageView> frames = FrameListBuilder.buildSequentialFrames(getThemeId(), bgWidth, bgHeight, "title_bg2_000", 32, 32, 40,
                GPUImageScaleType.FULL, 5240, false, true);

        LayoutUtils.setSizeAll(tails, bgWidth, bgHeight);
        LayoutUtils.setSizeAll(frames, bgWidth, bgHeight);

        // The background's vertical centre is bgTopY + bgHeight / 2, for example 200 + 150 = 350.
        LayoutUtils.centerAll(tails, canvasWidth / 2f, bgTopY + bgHeight / 2f);
        LayoutUtils.centerAll(frames, canvasWidth / 2f, bgTopY + bgHeight / 2f);

        FrameAnimationFilter result = FrameAnimationFilter.create();
        result.setPreGenerate(true);
        result.addItems(tails);
        result.addItems(frames);
        return result;
    }

    private OverlayFilter createTitleLayer() {
        // Requires at least two texts: index 0 is the title here and index 1 is the subtitle.
        TextEditConfig entry = textList.get(0);
        Bitmap textBmp = renderTextBitmap(entry);

        // The text is drawn at 1.2 times the size of its bitmap, in canvas scale.
        titleWidth = (int) scaleToCanvas(textBmp.getWidth() * 1.2f);
        titleHeight = (int) scaleToCanvas(textBmp.getHeight() * 1.2f);

        // Wide text is capped and its height follows the bitmap's aspect ratio: a cap of 680 with
        // a 1000 by 100 bitmap gives a height of 68.
        if (titleWidth > maxTextWidth * LAYOUT_SCALE) {
            titleWidth = (int) (maxTextWidth * LAYOUT_SCALE);
            titleHeight = (int) ((float) textBmp.getHeight() / textBmp.getWidth() * titleWidth);
        }

        GLImageView item = new GLImageView();
        item.setBitmap(textBmp);
        item.setWidth(titleWidth);
        item.setHeight(titleHeight);

        // Shown from 880 to 5640: it fades in over 880 to 2000 and fades out over 5240 to 5640.
        item.setStartTime(880);
        item.setEndTime(5640);

        LayoutUtils.centerView(item, canvasWidth / 2f, titleY);

        // Runs after centerView, so it sees the final size and position.
        setTextRectFromFrame(entry, item);

        FloatAnimation titleFade = Animation2.createFloatAnimation();
        titleFade.setValues(0, 1);
        titleFade.fillBoth();
        titleFade.setTimeRange(880, 2000);
        titleFade.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.17f, 0.18f, 1f));
        titleFade.applyTo(item);

        FloatAnimation titleFadeout = Animation2.createFloatAnimation();
        titleFadeout.setValues(1, 0);
        titleFadeout.setTimeRange(5240, 5640);
        titleFadeout.setInterpolator(PathInterpolatorCompat.create(0.17f, 0f, 0f, 1f));
        titleFadeout.fillAfter();
        titleFadeout.applyTo(item);

        OverlayFilter filter = new AlphaPositionFilter();
        filter.addItem(item);

        return filter;
    }

    private OverlayFilter createSubtitleLayer() {
        TextEditConfig entry = textList.get(1);
        Bitmap subtitleBmp = renderTextBitmap(entry);
        subtitleWidth = (int) scaleToCanvas(subtitleBmp.getWidth() * 1.2f);
        subtitleHeight = (int) scaleToCanvas(subtitleBmp.getHeight() * 1.2f);

        if (subtitleWidth > maxTextWidth * LAYOUT_SCALE) {
            subtitleWidth = (int) (maxTextWidth * LAYOUT_SCALE);
            subtitleHeight = (int) ((float) subtitleBmp.getHeight() / subtitleBmp.getWidth() * subtitleWidth);
        }

        GLImageView item = new GLImageView();
        item.setBitmap(subtitleBmp);
        item.setWidth(subtitleWidth);
        item.setHeight(subtitleHeight);

        // Starts later than the title (1360) and finishes fading in at 2440, then fades out with
        // the title at 5240.
        item.setStartTime(1360);
        item.setEndTime(5640);
        item.setGravity(0.0f);

        LayoutUtils.centerView(item, canvasWidth / 2f, subtitleY);

        setTextRectFromFrame(entry, item);

        FloatAnimation titleFade = Animation2.createFloatAnimation();
        titleFade.setValues(0, 1);
        titleFade.fillBoth();
        titleFade.setTimeRange(1360, 2440);
        titleFade.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.17f, 0.13f, 1f));
        titleFade.applyTo(item);

        FloatAnimation titleFadeout = Animation2.createFloatAnimation();
        titleFadeout.setValues(1, 0);
        titleFadeout.setTimeRange(5240, 5640);
        titleFadeout.setInterpolator(PathInterpolatorCompat.create(0.17f, 0f, 0f, 1f));
        titleFadeout.fillAfter();
        titleFadeout.applyTo(item);

        OverlayFilter filter = new AlphaPositionFilter();
        filter.addItem(item);

        return filter;
    }

    /**
     * Returns false at the end of the list, so a final image gets no extension.
     */
    private boolean isNextClipVideo(int index) {
        int nextIndex = index + 1;
        if (ListUtils.isValidIndex(getEditInfos(), nextIndex)) {
            EditMediaItem nextItem = getEditInfos().get(nextIndex);
            return !nextItem.isImage();
        }
        return false;
    }

    private boolean isPrevClipVideo(int index) {
        int prevIndex = index - 1;
        if (ListUtils.isValidIndex(getEditInfos(), prevIndex)) {
            EditMediaItem preItem = getEditInfos().get(prevIndex);
            return !preItem.isImage();
        }
        return false;
    }

    private GLImageView createClipLayer(int index, boolean isBlur) {
        // An image followed by a video stays drawn 400 past its own end, overlapping the start of
        // the next clip.
        long enterStart = ClipTimings.sumTrimDurationBefore(getEditInfos(), index);

        long end = ClipTimings.sumTrimDurationInclusive(getEditInfos(), index);
        EditMediaItem item = getEditInfos().get(index);


        if (item.isImage() && isNextClipVideo(index)) {
            end = end+400;
        }


        // The background copy uses FULL scaling; the top copy uses FIT.
        GPUImageScaleType scaleType = isBlur ? GPUImageScaleType.FULL : GPUImageScaleType.FIT;

        GLImageView clip = generateFrameGlImageView(index, scaleType);

        clip.setEndTime(end);

        long animationTime = enterStart;

        FillScaleAnimation zoomEnter = Animation2.createFillScaleAnimation();
        // Zooms in over the first 800, then zooms out for 800 + 2400 + 800 + 40 = 4040, the same
        // length ShortTheme1Processor gives images.
        zoomEnter.setScaleAll(1.4f, 1.2f);
        zoomEnter.setFillTimeRange(animationTime, animationTime + 800);
        zoomEnter.setInterpolator(PathInterpolatorCompat.create(0.27f, 0.5f, 0f, 0.56f));
        zoomEnter.applyTo(clip);

        FillScaleAnimation zoomOut = Animation2.createFillScaleAnimation();
        zoomOut.setScaleAll(1.0f, 0.83f);
        zoomOut.setFillTimeRange(animationTime + 800, animationTime + 800 + 2400 + 800 + 40);
        zoomOut.setInterpolator(PathInterpolatorCompat.create(0.17f, 0f, 0.69f, 1f));
        zoomOut.applyTo(clip);

        return clip;
    }

    private GLImageView createSecondaryClipLayer(int index, boolean isBlur) {

        long enterStart = ClipTimings.sumTrimDurationBefore(getEditInfos(), index);

        GPUImageScaleType scaleType = isBlur ? GPUImageScaleType.FULL : GPUImageScaleType.FIT;
        GLImageView clip = generateFrameGlImageView(index, scaleType);

        // Images, and videos that follow an image, get the zoom and a 40-long opacity ramp that
        // ends when the slot starts; isPrevClipVideo is false for index 0.
        if (getEditInfos().get(index).isImage() || !isPrevClipVideo(index)) {
            FillScaleAnimation zoomEnter = Animation2.createFillScaleAnimation();
            zoomEnter.setScaleAll(1.4f, 1.2f);
            zoomEnter.setFillTimeRange(enterStart, enterStart + 800);
            zoomEnter.setInterpolator(PathInterpolatorCompat.create(0.27f, 0.5f, 0f, 0.56f));
            zoomEnter.applyTo(clip);

            FillScaleAnimation zoomOut = Animation2.createFillScaleAnimation();
            zoomOut.setScaleAll(1.0f, 0.83f);
            zoomOut.setFillTimeRange(enterStart + 800, enterStart + 800 + 2400 + 800 + 40);
            zoomOut.setInterpolator(PathInterpolatorCompat.create(0.17f, 0f, 0.69f, 1f));
            zoomOut.applyTo(clip);

            FloatAnimation enter = Animation2.createFloatAnimation();
            enter.setValues(0, 1);
            enter.setTimeRange(enterStart - 40, enterStart);
            enter.fillBoth();
            enter.applyTo(clip);

        } else {
            // 前一个是视频的视频片段只做淡入
            FloatAnimation enter = Animation2.createFloatAnimation();
            enter.setValues(0, 1);
            // Because there is no zoom, the clip fades in over the first 400 of its own slot.
            enter.setTimeRange(enterStart, enterStart + 400);
            enter.fillBoth();
            enter.applyTo(clip);
        }

        return clip;
    }

    private ShortThemeGroupBorderFilter createFrameOverlay() {
        // A white 256 by 256 bitmap is stretched over the whole output for the whole theme
        // duration.
        Bitmap frameBmp = BitmapUtils.createColorBitmap(0xffffffff, 256, 256);
        GLImageView frame = new GLImageView();
        frame.setGravity(1.0f);
        frame.setWidth(getOutputWidth());
        frame.setHeight(getOutputHeight());
        frame.setStartTime(0);
        frame.setEndTime(getThemeModel().getDuration());
        frame.setBitmap(frameBmp);

        // Border edges are fractions of the output, found by dividing one pixel width by each
        // dimension; at 1080 by 1920, 50 px gives enterX 0.046 and enterY 0.026, so the band is
        // equally thick on every side.
        float enterWidth = getOutputWidth() * 0.046296295f;
        float enterX = enterWidth / getOutputWidth();
        float enterY = enterWidth / getOutputHeight();

        BorderShaderParams.BorderAnimation enterA = BorderShaderParams.createAnimation();
        enterA.setLeft(0, enterX);
        enterA.setTop(0, enterY);
        enterA.setRight(1, 1 - enterX);
        enterA.setBottom(1, 1 - enterY);
        enterA.setTimeRange(0, 560);
        enterA.setInterpolator(PathInterpolatorCompat.create(0.17f, 0f, 0.67f, 1f));
        enterA.fillAfter();
        enterA.applyTo(frame);

        float lineWidth = getOutputWidth() * 0.027777778f;
        float lineX = lineWidth / getOutputWidth();
        float lineY = lineWidth / getOutputHeight();

        // From 560 to 4000 the edges move from the entry inset to a 30 px inset (at width 1080);
        // fillAfter keeps that value afterwards.
        BorderShaderParams.BorderAnimation lineA = BorderShaderParams.createAnimation();
        lineA.setLeft(enterX, lineX);
        lineA.setTop(enterY, lineY);
        lineA.setRight(1 - enterX, 1 - lineX);
        lineA.setBottom(1 - enterY, 1 - lineY);
        lineA.setTimeRange(560, 4000);
        lineA.setInterpolator(PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f));
        lineA.fillAfter();
        lineA.applyTo(frame);

        ShortThemeGroupBorderFilter group = new ShortThemeGroupBorderFilter(true);
        group.addItem(frame);
        return group;
    }
}
