/*
 * Builds the GPU filter stack for a short theme: each clip is drawn twice, once scaled to fill the
 * canvas and once fitted inside it, with a blur stage between the two groups, then the title and
 * subtitle text, then a black mark. Each clip filter gets a 1.0 to 1.1 zoom and horizontal slide
 * transitions, timed from cumulative trim durations. buildFilters must run first, because it sets
 * the two text width limits that createTitleFilter reads through onFilterListChanged. The
 * neighbour helpers report whether the adjacent clip is a video, and they choose between a slide
 * and a 0-to-1 float ramp.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme3;

import android.graphics.Bitmap;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.shorttheme.base.BorderShaderParams;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeBorderFilter;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeGroupBorderFilter;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeRenderer;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BlurGroupFilter;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.ExternalOverlayFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.ListUtils;

import java.util.List;

public class ShortTheme3Renderer extends ShortThemeRenderer {

    /**
     * Upper bounds for the title and subtitle widths, 80% and 90% of the output width; set in
     * buildFilters and read only by createTitleFilter.
     */
    private float firstMaxWidth;
    private float secondMaxWidth;

    public ShortTheme3Renderer(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    @Override
    protected void buildFilters(List<BaseFilter> filterList, List<BaseFilter> textFilterList) {
        // The limits follow the output width, e.g. 864 and 972 when it is 1080.
        firstMaxWidth = getOutputWidth() * 0.8f;
        secondMaxWidth = getOutputWidth() * 0.9f;
        FilterGroup externalFilterGroup = new FilterGroup();
        FilterGroup internalFilterGroup = new FilterGroup();
        // Each group gets one filter per clip, in clip order, so both end up with clipCount
        // entries; an empty edit list leaves both groups empty.
        int clipCount = getEditInfos().size();
        for (int i = 0; i < clipCount; i++) {
            BaseFilter externalItem;
            BaseFilter internalItem;
            // Clip 0 has no incoming slide, so it has its own builder whose timing starts at zero.
            if (i == 0) {
                externalItem = createFirstClipFilter(i, true);
                internalItem = createFirstClipFilter(i, false);
            } else {
                externalItem = createClipFilter(i, true);
                internalItem = createClipFilter(i, false);
            }
            externalFilterGroup.addFilter(externalItem);
            internalFilterGroup.addFilter(internalItem);
        }

        // The order of additions fixes the order of stages in filterList: filled clips, blur,
        // fitted clips, text, black mark.
        filterList.add(externalFilterGroup);

        BlurGroupFilter blurGroupFilter = new BlurGroupFilter();
        filterList.add(blurGroupFilter);

        filterList.add(internalFilterGroup);

        // onFilterListChanged appends the title filter to textFilterList, which is then copied in,
        // so the text stage lands after the fitted clips and before the black mark; it needs the
        // width limits set above.
        onFilterListChanged(textFilterList);
        filterList.addAll(textFilterList);

        BaseFilter blackMarkFilter = createBlackMarkFilter();
        filterList.add(blackMarkFilter);
    }

    @Override
    protected void onFilterListChanged(final List<BaseFilter> textFilterList) {
        BaseFilter titleFilter = createTitleFilter();
        textFilterList.add(titleFilter);
    }

    /**
     * Builds clip 0's filter; isExternal picks FULL scaling for the filled layer and FIT for the
     * fitted one. The view zooms from 1.0 to 1.1 between 480 and 2160, and when a slide-out
     * applies it moves left by one canvas width over the last 480 before endTime.
     */
    private BaseFilter createFirstClipFilter(int pos, boolean isExternal) {
        long endTime = ClipTimings.sumTrimDurationInclusive(getEditInfos(), pos);
        boolean isImage = getEditInfos().get(pos).isImage();
        GLImageView imageView = generateFrameGlImageView(pos, isExternal ? GPUImageScaleType.FULL : GPUImageScaleType.FIT);
        // An image followed by a video stays 480 longer, the span in which that video slides in;
        // e.g. an end of 2640 becomes 3120, and the video slides in over 2640 to 3120.
        if (isImage && isNextClipImage(pos)) {
            endTime += 480;
            imageView.setEndTime(endTime);
        }

        BaseFilter groupFilter;
        long t1 = 0;
        long t2 = 480;
        long t3 = 2160;

        float rate = 1.1f;
        ScaleAnimation2 animation = Animation2.createScaleAnimation().setScale(1f, rate);
        animation.setTextureCrop(true);
        animation.fillBoth();
        animation.setTimeRange(t1 + t2, t1 + t3).setInterpolator(PathInterpolatorCompat.create(0.17f, 0.0f, 0.00f, 1.00f))
            .applyTo(imageView);

        // The slide-out runs for an image, or for a video whose next clip is an image and that is
        // not last; e.g. an image ending at 2640 slides out over 2160 to 2640.
        if (isImage || (!isNextClipImage(pos) && pos != getEditInfos().size() - 1)) {
            TranslateAnimation2 translateAnimation = Animation2.createTranslateAnimation();
            translateAnimation.setDelta(-canvasWidth, 0);
            translateAnimation.setTimeRange(endTime - t2, endTime).setInterpolator(PathInterpolatorCompat.create(0.17f, 0.0f, 0.28f, 1.0f)).fillBoth().applyTo(imageView);
        }

        // The fraction of the view that extends past the canvas on each side; e.g. a 1200-wide
        // view on a 1080 canvas gives (1200-1080)/2/1200 = 0.05, so the border spans 0.05 to 0.95.
        float shaderCropX = (imageView.getWidth() - canvasWidth) / 2.0f / imageView.getWidth();
        float shaderCropY = (imageView.getHeight() - canvasHeight) / 2.0f / imageView.getHeight();
        // Images go through a border filter limited to that visible area; videos use the external
        // OES alpha overlay instead.
        if (isImage) {
            ShortThemeBorderFilter overlay = new ShortThemeBorderFilter(false);
            overlay.setBorder(shaderCropX, shaderCropY, 1f - shaderCropX, 1f - shaderCropY);
            overlay.addItem(imageView);
            groupFilter = overlay;
        } else {
            ExternalOverlayFilter overlay = new ExternalOesAlphaFilter();
            overlay.addItem(imageView);
            groupFilter = overlay;
        }
        return groupFilter;
    }

    /**
     * Builds the filter for a clip after the first, with the same FULL/FIT choice; its window runs
     * from the sum of the earlier trim durations to the sum that includes this clip.
     */
    private BaseFilter createClipFilter(int pos, boolean isExternal) {
        long effectStart = ClipTimings.sumTrimDurationBefore(getEditInfos(), pos);
        long effectEnd = ClipTimings.sumTrimDurationInclusive(getEditInfos(), pos);
        boolean isImage = getEditInfos().get(pos).isImage();
        // Images start 480 early so that they slide in while the previous clip slides out, and
        // they run 480 past their end when a video follows. Example: an image of 2640 followed by
        // an image of 2160 gives the second one 2160 to 4800.
        if (isImage) {
            effectStart -= 480;
            if (isNextClipImage(pos)) {
                effectEnd += 480;
            }
        }
        // Only the extended case sets an explicit end time; otherwise the view keeps the end it
        // had from generateFrameGlImageView.
        GLImageView imageView = generateFrameGlImageView(pos, isExternal ? GPUImageScaleType.FULL : GPUImageScaleType.FIT);
        if (isImage && isNextClipImage(pos)) {
            imageView.setEndTime(effectEnd);
        }
        float shaderCropX = (imageView.getWidth() - canvasWidth) / 2.0f / imageView.getWidth();
        float shaderCropY = (imageView.getHeight() - canvasHeight) / 2.0f / imageView.getHeight();

        // The zoom runs from 480 to 2160 after effectStart, so it begins once the 480 slide-in is
        // over.
        float rate = 1.1f;
        long t1 = 480;
        long t2 = 2160;
        ScaleAnimation2 animation = Animation2.createScaleAnimation().setScale(1f, rate);
        animation.setTextureCrop(true);
        animation.fillBoth();
        animation.setTimeRange(effectStart + t1, effectStart + t2).setInterpolator(PathInterpolatorCompat.create(0.17f, 0.0f, 0.04f, 1.0f))
            .applyTo(imageView);

        // This branch runs for an image, or for a video whose predecessor is an image, since
        // isPreviousClipImage is true only for a video before it. The view starts one canvas width
        // to the right, and the -canvasWidth translate over the first 480 brings it to rest.
        if (isImage || !isPreviousClipImage(pos)) {
            imageView.setOffsetX(canvasWidth);
            imageView.setStartTime(effectStart);
            TranslateAnimation2 translateAnimation = Animation2.createTranslateAnimation();
            translateAnimation.setDelta(-canvasWidth, 0);
            translateAnimation.setTimeRange(effectStart, effectStart + t1).setInterpolator(PathInterpolatorCompat.create(0.17f, 0.0f, 0.28f, 1.0f)).fillBoth().applyTo(imageView);

            // Every clip but the last also slides out to the left over its final 480.
            if (pos != getEditInfos().size() - 1) {
                translateAnimation = Animation2.createTranslateAnimation();
                translateAnimation.setDelta(-canvasWidth, 0);
                translateAnimation.setTimeRange(effectEnd - t1, effectEnd).setInterpolator(PathInterpolatorCompat.create(0.17f, 0.0f, 0.34f, 1.0f)).fillBoth().applyTo(imageView);
            }
        } else {
            // A video that follows a video gets no slide; instead a float value ramps from 0 to 1
            // over its first 400.
            FloatAnimation scaleAnimation = Animation2.createFloatAnimation();
            scaleAnimation.setValues(0, 1f);
            scaleAnimation.setTimeRange(effectStart, effectStart + 400).fillBoth().applyTo(imageView);
        }

        // The same split as for clip 0: images are bounded to the visible area by the border
        // filter, and videos go through the external OES alpha overlay.
        if (getEditInfos().get(pos).isImage()) {
            ShortThemeBorderFilter filter = new ShortThemeBorderFilter(false);
            filter.setBorder(shaderCropX, shaderCropY, 1f - shaderCropX, 1f - shaderCropY);
            filter.addItem(imageView);
            return filter;
        } else {
            ExternalOverlayFilter filter = new ExternalOesAlphaFilter();
            filter.addItem(imageView);
            return filter;
        }
    }

    /**
     * Builds one frame of black_mark.png, shown from 0 to 900 and made taller than the canvas by
     * ad.
     */
    private BaseFilter createBlackMarkFilter() {
        long start = 0;
        long end = 900;
        // The extra height scales with the canvas at 125 per 1344 of height, e.g. 1920*125/1344 ≈
        // 178.6 for a canvas 1920 high.
        float ad = canvasHeight * 125 / 1344.0f;
        GLImageView blackMarkView = FrameListBuilder.buildSingleFrame(getThemeId(), canvasWidth, canvasHeight,
            "black_mark.png", GPUImageScaleType.FULL, start, end, true);
        blackMarkView.setHeight(canvasHeight + ad);
        TranslateAnimation2 translateAnimation = Animation2.createTranslateAnimation();
        // Y moves from -ad to the view's own height (canvasHeight + ad) over 0 to 800, ending
        // before the frame's 900 end.
        translateAnimation.setYRange(-ad, blackMarkView.getHeight());
        translateAnimation.setTimeRange(0, 800).fillBoth().setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.39f, 1.0f)).applyTo(blackMarkView);
        OverlayFilter overlayFilter = new FrameAnimationFilter();
        overlayFilter.addItem(blackMarkView);
        return overlayFilter;
    }

    /**
     * Builds one group filter holding two images, the title from textList entry 0 and the subtitle
     * from entry 1, so textList needs at least two entries. Each line is revealed by a
     * bottom-border animation while it rises 30 into place, and hidden by a top-border animation
     * while it rises 30 further.
     */
    private BaseFilter createTitleFilter() {
        OverlayFilter overlayFilter = new ShortThemeGroupBorderFilter(false);
        TextEditConfig info = textList.get(0);
        Bitmap bitmap = renderTextBitmap(info);
        float width = scaleToCanvas(bitmap.getWidth());
        float height = scaleToCanvas(bitmap.getHeight());
        // Text wider than the limit is shrunk to it, keeping the bitmap's aspect ratio; e.g. with
        // a ratio of 100/1000 and a limit of 864, the size becomes 864 by 86.4.
        if (width > firstMaxWidth) {
            float rate = (float) bitmap.getHeight() / bitmap.getWidth();
            height = rate * firstMaxWidth;
            width = firstMaxWidth;
        }
        float x = (getOutputWidth() - width) / 2.0f;
        // The title is centred horizontally, and its y is 9/23 of the output height, e.g. about
        // 751.3 for a height of 1920.
        float y = getOutputHeight() / 23.0f * 9.0f;
        GLImageView image = new GLImageView();
        image.setBitmap(bitmap);
        image.setWidth(width);
        image.setHeight(height);
        // The title is visible from 880 to 5300, slightly before its reveal at 900 and until its
        // hide ends.
        long inrotateStartTime = 880;
        long inrotateEndTime = 5300;
        image.setStartTime(inrotateStartTime);
        image.setEndTime(inrotateEndTime);
        image.setPosX(x);
        image.setPosY(y);
        // The image is passed to setTextRectFromFrame only after its size and position are final.
        setTextRectFromFrame(info, image);

        long t1 = 900;
        long t2 = 1200;
        // The bottom border goes from 0 to 1 over 900 to 1200, while the translate below moves y
        // from y+30 to y over the same 300.
        BorderShaderParams.BorderAnimation borderAnimation = BorderShaderParams.createAnimation();
        borderAnimation.setBottom(0f, 1f);
        borderAnimation.setTimeRange(t1, t2)
            .setInterpolator(PathInterpolatorCompat.create(0.33f, 0.00f, 0.00f, 1.00f)).fillBoth()
            .applyTo(image);

        float fromY = y;
        float toY = y;
        TranslateAnimation2 translateAnimation = Animation2.createTranslateAnimation();
        translateAnimation.setFromX(x);
        translateAnimation.setToX(x);
        // In this reuse of t1 and t2, t2 is a duration of 300, not an end time.
        t1 = 900;
        t2 = 300;
        translateAnimation.setStartTime(t1);
        translateAnimation.setDuration(t2);
        translateAnimation.setFromY(fromY + 30);
        translateAnimation.setToY(toY);
        translateAnimation.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.00f, 0.00f, 1.00f));
        image.addAnimation(translateAnimation);

        // The exit starts 300 before the 5300 end: the top border goes 0 to 1 over 5000 to 5300,
        // and y moves from y to y-30 in the same span.
        long endTime = 5300;
        long endAnimationDuration = 300;
        long startTime = endTime - endAnimationDuration;
        borderAnimation = BorderShaderParams.createAnimation();
        borderAnimation.setTop(0f, 1f);
        borderAnimation.setTimeRange(startTime, endTime)
            .setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.00f, 1.00f))
            .applyTo(image);

        translateAnimation = Animation2.createTranslateAnimation();
        translateAnimation.setFromX(x);
        translateAnimation.setToX(x);
        translateAnimation.setStartTime(startTime);
        translateAnimation.setDuration(endAnimationDuration);
        translateAnimation.setFromY(fromY);
        translateAnimation.setToY(toY - 30);
        translateAnimation.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.00f, 1.00f));
        image.addAnimation(translateAnimation);
        overlayFilter.addItem(image);

        // The subtitle follows the same scheme with the 90% width limit, 300 later throughout: in
        // over 1200 to 1500, out over 5300 to 5600.
        info = textList.get(1);
        bitmap = renderTextBitmap(info);
        width = scaleToCanvas(bitmap.getWidth());
        height = scaleToCanvas(bitmap.getHeight());
        if (width > secondMaxWidth) {
            float rate = (float) bitmap.getHeight() / bitmap.getWidth();
            height = rate * secondMaxWidth;
            width = secondMaxWidth;
        }
        x = (getOutputWidth() - width) / 2.0f;
        // The subtitle's y is the title's 9/23 line plus the subtitle's own height plus
        // scaleToCanvas(62).
        y = getOutputHeight() / 23.0f * 9 + height + scaleToCanvas(62);
        image = new GLImageView();
        image.setBitmap(bitmap);
        image.setWidth(width);
        image.setHeight(height);
        inrotateStartTime = 880;
        inrotateEndTime = 5600;
        image.setStartTime(inrotateStartTime);
        image.setEndTime(inrotateEndTime);
        image.setPosX(x);
        image.setPosY(y);
        setTextRectFromFrame(info, image);

        t1 = 1200;
        t2 = 1500;
        borderAnimation = BorderShaderParams.createAnimation();
        borderAnimation.setBottom(0f, 1f);
        borderAnimation.setTimeRange(t1, t2)
            .setInterpolator(PathInterpolatorCompat.create(0.33f, 0.00f, 0.00f, 1.00f)).fillBoth()
            .applyTo(image);

        fromY = y;
        toY = y;
        translateAnimation = Animation2.createTranslateAnimation();
        translateAnimation.setFromX(x);
        translateAnimation.setToX(x);
        t1 = 1200;
        t2 = 300;
        translateAnimation.setStartTime(t1);
        translateAnimation.setDuration(t2);
        translateAnimation.setFromY(fromY + 30);
        translateAnimation.setToY(toY);
        translateAnimation.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.00f, 0.00f, 1.00f));
        image.addAnimation(translateAnimation);

        // The subtitle's exit ends at 5600, so its top border and upward move run over 5300 to
        // 5600.
        endTime = 5600;
        endAnimationDuration = 300;
        startTime = endTime - endAnimationDuration;
        borderAnimation = BorderShaderParams.createAnimation();
        borderAnimation.setTop(0f, 1f);
        borderAnimation.setTimeRange(startTime, endTime)
            .setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.00f, 1.00f))
            .applyTo(image);

        translateAnimation = Animation2.createTranslateAnimation();
        translateAnimation.setFromX(x);
        translateAnimation.setToX(x);
        translateAnimation.setStartTime(startTime);
        translateAnimation.setDuration(endAnimationDuration);
        translateAnimation.setFromY(fromY);
        translateAnimation.setToY(toY - 30);
        translateAnimation.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.00f, 1.00f));
        image.addAnimation(translateAnimation);
        overlayFilter.addItem(image);
        return overlayFilter;
    }

    /**
     * True when a next clip exists and it is not an image.
     */
    private boolean isNextClipImage(int clipIndex) {
        int index = clipIndex + 1;
        return ListUtils.isValidIndex(getEditInfos(), index) ? !getEditInfos().get(index).isImage() : false;
    }

    /**
     * True when a previous clip exists and it is not an image.
     */
    private boolean isPreviousClipImage(int clipIndex) {
        int index = clipIndex - 1;
        return ListUtils.isValidIndex(getEditInfos(), index) ? !getEditInfos().get(index).isImage() : false;
    }

}
