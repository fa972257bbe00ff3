/*
 * Builds the layered GPU filter list for one short theme: a full-canvas white background, one
 * layer per clip, then title, subtitle and description layers placed around a central content box.
 * layoutElements must run before any layer is built, because it sets the box size, text offsets
 * and text scale that every layer method reads. Each clip is fitted and centred in the box. An
 * image clip, or a video clip not preceded by a video clip, opens with an animated border from the
 * centre. A video clip following a video clip gets a short 0-to-1 float animation instead. Text
 * layers animate a float and a vertical slide, and their resting rectangles are reported through
 * setTextRect.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme4;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.shorttheme.base.BorderShaderParams;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeBorderFilter;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeGroupBorderFilter;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeRenderer;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.ExternalOverlayFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.ListUtils;

import java.util.List;

public class ShortTheme4Renderer extends ShortThemeRenderer {

    /**
     * The default matches the portrait 9:16 branch, but layoutElements overwrites it in every
     * branch, so it only matters if a layer is built before layout.
     */
    private float textScale = 1.26f;
    /**
     * Gaps between the content box and the text layers, in canvas units after scaleToCanvas. They
     * are set per aspect ratio in layoutElements.
     */
    private int descriptionOffset;
    private int titleOffset;
    private int subtitleOffset;
    /**
     * Size of the central box that clips are fitted into and text is arranged around, computed
     * from the canvas size in layoutElements.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Recomputed by each layoutElements call: its top anchors the title and subtitle, and its
     * bottom anchors the description.
     */
    private Rect contentRect = new Rect();

    public ShortTheme4Renderer(final int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    @Override
    protected void buildFilters(List<BaseFilter> frontFilters, List<BaseFilter> backFilters) {
        // Must come first, since the content box and offsets read by every create method are only
        // set here.
        layoutElements();
        //0、背景
        BaseFilter background = createBackgroundLayer();
        frontFilters.add(background);
        //1、视频
        int clipCount = getEditInfos().size();
        for (int i = 0; i < clipCount; i++) {
            frontFilters.add(createClipLayer(i));
        }
        //2、文字
        onFilterListChanged(backFilters);
        frontFilters.addAll(backFilters);
    }

    @Override
    protected void onFilterListChanged(List<BaseFilter> backFilters) {
        // Each create method reads a fixed textList index (0, 1, 2), so textList must hold at
        // least three entries.
        BaseFilter titleLayer = createTitleLayer();
        backFilters.add(titleLayer);

        BaseFilter subtitleLayer = createSubtitleLayer();
        backFilters.add(subtitleLayer);

        BaseFilter descriptionLayer = createDescriptionLayer();
        backFilters.add(descriptionLayer);
    }

    private BaseFilter createBackgroundLayer() {
        // Opaque white quad spanning the whole output for the full theme duration; it is added
        // before the clips.
        GLQuadrangle backgroundLayer = new GLQuadrangle();
        backgroundLayer.setAlpha(1);
        backgroundLayer.setWidth(getOutputWidth());
        backgroundLayer.setHeight(getOutputHeight());
        backgroundLayer.setStartTime(0);
        backgroundLayer.setEndTime(getThemeModel().getDuration());
        backgroundLayer.setColor(0xFFFFFFFF);

        AlphaAnimationFilter backgroundFilter = new AlphaAnimationFilter();
        backgroundFilter.addItem(backgroundLayer);
        return backgroundFilter;
    }

    private BaseFilter createClipLayer(int clipIndex) {
        // Start is the sum of earlier clips' trim durations and end includes this clip; with
        // durations 3000 and 2000, clip 1 runs from 3000 to 5000.
        long startTime = ClipTimings.sumTrimDurationBefore(getEditInfos(), clipIndex);
        long endTime = ClipTimings.sumTrimDurationInclusive(getEditInfos(), clipIndex);

        if (clipIndex == 0) {
            // Only the first clip's start is pushed back by 320, which delays its intro animation.
            startTime += 320;
        }

        GLImageView imageView = generateFrameGlImageView(clipIndex, GPUImageScaleType.FULL);
        // Keeps the clip drawn 1370 past its own slot. The next clip's 1360-long border animation
        // starts at that slot's end, so this clip stays visible under it.
        imageView.setEndTime(endTime + 210 + 1160);

        LayoutUtils.fitInside(imageView, contentWidth, contentHeight);
        // Uses the same centre (half width, 0.497 of height) as contentRect in layoutElements, so
        // the clip and the text anchors line up.
        LayoutUtils.centerView(imageView, canvasWidth / 2f, canvasHeight * 0.497f);

        float off1 = (imageView.getWidth() - contentWidth) / 2.0f;
        float off2 = (imageView.getHeight() - contentHeight) / 2.0f;
        // Each fraction is half the size difference between the fitted view and the box, relative
        // to the view. For example, view width 800 and contentWidth 700 give off1 50 and scaleX
        // 0.0625, so the border edges end at 0.0625 and 0.9375.
        float scaleX = off1 / imageView.getWidth();
        float scaleY = off2 / imageView.getHeight();
        boolean shouldUseExternalFilter = getEditInfos().get(clipIndex).isImage();
        // Under a quarter-turn rotation the view's horizontal and vertical axes are exchanged, so
        // the two fractions are swapped to match.
        if (imageView.getRotation() == Rotation.ROTATION_90 || imageView.getRotation() == Rotation.ROTATION_270) {
            //翻转
            float temp = scaleX;
            scaleX = scaleY;
            scaleY = temp;
        }
        boolean hasPreviousClip = hasRegularPreviousClip(clipIndex);
        // Only a video clip directly after a video clip takes the 400-long float animation; image
        // clips and the first clip always take the border animation.
        if (!shouldUseExternalFilter && hasPreviousClip) {
            FloatAnimation animation = Animation2.createFloatAnimation();
            animation.setValues(0, 1);
            animation.setTimeRange(startTime, startTime + 400);
            animation.fillBoth();
            animation.applyTo(imageView);
        } else {
            BorderShaderParams.BorderAnimation animation = BorderShaderParams.createAnimation();
            // Every edge starts at 0.5, collapsed to the centre, and opens to its final fraction,
            // with left and top at the margin and right and bottom at one minus it.
            animation.setLeft(0.5f, scaleX);
            animation.setTop(0.5f, scaleY);
            animation.setRight(0.5f, 1 - scaleX);
            animation.setBottom(0.5f, 1 - scaleY);
            animation.setTimeRange(startTime, startTime + 1360);
            // Cubic Bezier with control points (0.17, 0) and (0.04, 1), giving a slow start and a
            // long ease-out.
            Interpolator interpolator = PathInterpolatorCompat.create(0.17f, 0, 0.04f, 1.0f);
            animation.setInterpolator(interpolator);
            animation.fillBoth();
            animation.applyTo(imageView);
        }
        // Image clips are drawn by a single border filter bound to the view. Video clips get an
        // overlay filter plus a separate white frame, grouped together.
        if (shouldUseExternalFilter) {
            ShortThemeBorderFilter borderFilter = new ShortThemeBorderFilter(false);
            borderFilter.bindView(imageView);
            return borderFilter;
        } else {
            ExternalOverlayFilter overlayFilter = new ExternalOverlayFilter();
            overlayFilter.bindView(imageView);

            FilterGroup result = new FilterGroup();
            result.addFilter(overlayFilter);

            // white frame that shrinks from the full viewport down to the content area
            scaleX = (getOutputWidth() - contentWidth) / 2f / getOutputWidth();
            // Margin between the output edge and the content box, as a fraction of the output.
            // With output width 1080 and contentWidth 756 the margin is 162, giving 0.15.
            scaleY = (getOutputHeight() - contentHeight) / 2f / getOutputHeight();

            // Small solid white bitmap stretched to the full output by the view size set below.
            Bitmap bitmap = BitmapUtils.createColorBitmap(0xFFFFFFFF, 256, 256);

            GLImageView borderView = new GLImageView();
            borderView.setAlpha(1);
            borderView.setWidth(getOutputWidth());
            borderView.setHeight(getOutputHeight());
            // Starts 100 before the clip so the frame is already present when its 1360-long
            // animation begins.
            borderView.setStartTime(startTime - 100);
            // Ends where the next clip's slot ends. Math.min clamps the index to the last clip, so
            // with 3 clips, clip 2 uses its own end.
            borderView.setEndTime(ClipTimings.sumTrimDurationInclusive(getEditInfos(), Math.min(clipIndex + 1, getEditInfos().size() - 1)));
            borderView.setBitmap(bitmap);

            BorderShaderParams.BorderAnimation animation2 = BorderShaderParams.createAnimation();
            animation2.setLeft(0.5f, scaleX);
            animation2.setTop(0.5f, scaleY);
            animation2.setRight(0.5f, 1 - scaleX);
            animation2.setBottom(0.5f, 1 - scaleY);
            animation2.setTimeRange(startTime, startTime + 1360);
            Interpolator interpolator2 = PathInterpolatorCompat.create(0.17f, 0, 0.04f, 1.0f);
            animation2.setInterpolator(interpolator2);
            animation2.fillBoth();
            animation2.applyTo(borderView);

            ShortThemeGroupBorderFilter borderFilter = new ShortThemeGroupBorderFilter(true);
            borderFilter.bindView(borderView);
            result.addFilter(borderFilter);

            return result;
        }
    }

    private BaseFilter createTitleLayer() {
        // The bitmap is scaled to canvas units and then by textScale, so the text size depends on
        // the aspect-ratio branch in layoutElements.
        TextEditConfig text = textList.get(0);
        Bitmap bitmap = renderTextBitmap(text);

        float padding = canvasWidth * 0.157f;

        GLImageView imageView = new GLImageView();
        imageView.setWidth(scaleToCanvas(bitmap.getWidth()) * textScale);
        imageView.setHeight(scaleToCanvas(bitmap.getHeight()) * textScale);
        imageView.setBitmap(bitmap);
        imageView.setStartTime(0);
        imageView.setEndTime(getThemeModel().getDuration());
        // Right-aligned, with a right margin of 0.157 of the canvas width.
        imageView.setPosX(canvasWidth - imageView.getWidth() - padding);
        float y = contentRect.top - titleOffset - imageView.getHeight();
        // Placed 86 above its resting y, and the translate below moves it down by 86. That is why
        // setTextRect receives y rather than the starting position.
        imageView.setPosY(y - 86);

        setTextRect(text, new RectF(imageView.getPosX(), y, imageView.getPosX() + imageView.getWidth(), y + imageView.getHeight()));

        FloatAnimation alphaAnimation = Animation2.createFloatAnimation();
        alphaAnimation.setValues(0, 1);
        // Both animations run from 960 to 2320 and hold their end values outside that range.
        alphaAnimation.setTimeRange(670 + 290, 1330 + 990);
        alphaAnimation.fillBoth();
        alphaAnimation.applyTo(imageView);

        TranslateAnimation2 animation = Animation2.createTranslateAnimation();
        animation.setYRange(0, 86);
        animation.fillBoth();
        animation.setTimeRange(670 + 290, 1330 + 990);
        Interpolator interpolator = PathInterpolatorCompat.create(0.17f, 0, 0, 1);
        animation.setInterpolator(interpolator);
        animation.applyTo(imageView);

        AnimatedRectFilter animatedRectFilter = new AnimatedRectFilter();
        animatedRectFilter.bindView(imageView);
        return animatedRectFilter;
    }

    private BaseFilter createSubtitleLayer() {
        TextEditConfig text = textList.get(1);
        Bitmap bitmap = renderTextBitmap(text);

        float padding = canvasWidth * 0.157f;

        GLImageView imageView = new GLImageView();
        imageView.setWidth(scaleToCanvas(bitmap.getWidth()) * textScale);
        imageView.setHeight(scaleToCanvas(bitmap.getHeight()) * textScale);
        imageView.setBitmap(bitmap);
        imageView.setStartTime(0);
        imageView.setEndTime(getThemeModel().getDuration());
        imageView.setPosX(canvasWidth - imageView.getWidth() - padding);
        // Resting bottom sits subtitleOffset above the box top. The layer starts 76 lower and the
        // -76 translate lifts it back to y.
        float y = contentRect.top - subtitleOffset - imageView.getHeight();
        imageView.setPosY(y + 76);

        setTextRect(text, new RectF(imageView.getPosX(), y, imageView.getPosX() + imageView.getWidth(), y + imageView.getHeight()));

        FloatAnimation alphaAnimation = Animation2.createFloatAnimation();
        alphaAnimation.setValues(0, 1);
        // Runs from 1440 to 2800, later than the title, and shares its timing with the
        // description.
        alphaAnimation.setTimeRange(1000 + 440, 1360 + 1440);
        alphaAnimation.fillBoth();
        alphaAnimation.applyTo(imageView);

        TranslateAnimation2 animation = Animation2.createTranslateAnimation();
        animation.setYRange(0, -76);
        animation.fillBoth();
        animation.setTimeRange(1000 + 440, 1360 + 1440);
        Interpolator interpolator = PathInterpolatorCompat.create(0.17f, 0, 0, 1);
        animation.setInterpolator(interpolator);
        animation.applyTo(imageView);

        AnimatedRectFilter animatedRectFilter = new AnimatedRectFilter();
        animatedRectFilter.bindView(imageView);
        return animatedRectFilter;
    }

    private BaseFilter createDescriptionLayer() {
        TextEditConfig text = textList.get(2);
        // The bitmap is rendered to 70% of the output width, and its scale drops to 0.85 on wide
        // ratios so the text takes less room.
        Bitmap bitmap = renderTextBitmapScaled((int) (getOutputWidth() * 0.7f), text, LayoutUtils.isWideRatio() ? 0.85f : 1);

        GLImageView imageView = new GLImageView();
        imageView.setWidth(contentWidth);
        // Width is set to the content box and height keeps the bitmap's aspect; a 700 by 150
        // bitmap with contentWidth 756 gives height 162.
        imageView.setHeight((float) bitmap.getHeight() / bitmap.getWidth() * contentWidth);
        imageView.setBitmap(bitmap);
        imageView.setStartTime(0);
        imageView.setEndTime(getThemeModel().getDuration());
        imageView.setPosX((canvasWidth - imageView.getWidth()) / 2f);
        float y = contentRect.bottom + descriptionOffset;
        // Resting top sits descriptionOffset below the box bottom. The layer starts 74 lower and
        // the -74 translate brings it back to y.
        imageView.setPosY(y + 74);

        setTextRect(text, new RectF(imageView.getPosX(), y, imageView.getPosX() + imageView.getWidth(), y + imageView.getHeight()));

        FloatAnimation alphaAnimation = Animation2.createFloatAnimation();
        alphaAnimation.setValues(0, 1);
        alphaAnimation.setTimeRange(1000 + 440, 1360 + 1440);
        alphaAnimation.fillBoth();
        alphaAnimation.applyTo(imageView);

        TranslateAnimation2 animation = Animation2.createTranslateAnimation();
        animation.setYRange(0, -74);
        animation.fillBoth();
        animation.setTimeRange(1000 + 440, 1360 + 1440);
        Interpolator interpolator = PathInterpolatorCompat.create(0.17f, 0, 0, 1);
        animation.setInterpolator(interpolator);
        animation.applyTo(imageView);

        AnimatedRectFilter animatedRectFilter = new AnimatedRectFilter();
        animatedRectFilter.bindView(imageView);
        return animatedRectFilter;
    }


    private void layoutElements() {
        // The box takes 70% of the width and 69.4% of the height. The int casts truncate, so 1080
        // by 1920 gives 756 by 1332.
        contentWidth = (int) (canvasWidth * 0.7f);
        contentHeight = (int) (canvasHeight * 0.694f);

        if (LayoutUtils.isFourFiveRatio()) {
            titleOffset = (int) scaleToCanvas(90);
            subtitleOffset = (int) scaleToCanvas(37);
            descriptionOffset = (int) scaleToCanvas(37);
            textScale = 0.97f;
        } else if (LayoutUtils.isWideRatio()) {
            // Compound assignment on an int truncates again. A height of 1080 gives 749 from the
            // line above, then 674 here.
            contentHeight *= 0.9f;
            titleOffset = (int) scaleToCanvas(40);
            subtitleOffset = (int) scaleToCanvas(15);
            descriptionOffset = (int) scaleToCanvas(13);
            textScale = 0.7f;
        } else if (LayoutUtils.isPortrait916Ratio()) {
            titleOffset = (int) scaleToCanvas(110);
            subtitleOffset = (int) scaleToCanvas(45);
            descriptionOffset = (int) scaleToCanvas(45);
            textScale = 1.26f;
        } else if (LayoutUtils.isSquareRatio()) {
            titleOffset = (int) scaleToCanvas(70);
            subtitleOffset = (int) scaleToCanvas(25);
            descriptionOffset = (int) scaleToCanvas(25);
            textScale = 0.9f;
        } else {
            titleOffset = (int) scaleToCanvas(55);
            subtitleOffset = (int) scaleToCanvas(16);
            descriptionOffset = (int) scaleToCanvas(18);
            textScale = 0.8f;
        }
        // Same centre as the clips. Integer division halves contentHeight before it is added or
        // subtracted, so an odd height loses one pixel on each side.
        contentRect.set((canvasWidth - contentWidth) / 2, (int) (canvasHeight * 0.497f - contentHeight / 2),
                (canvasWidth + contentWidth) / 2, (int) (canvasHeight * 0.497f + contentHeight / 2));
    }

    /**
     * True only for a previous clip that passes ListUtils.isValidIndex and is not an image. Clip 0
     * asks about index -1.
     */
    private boolean hasRegularPreviousClip(int index) {
        int previousClipIndex = index - 1;
        if (ListUtils.isValidIndex(getEditInfos(), previousClipIndex)) {
            return !getEditInfos().get(previousClipIndex).isImage();
        }
        return false;
    }

}
