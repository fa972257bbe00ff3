/*
 * Builds the GPU filter chain for this theme. For each media item it makes two copies of the
 * frame, a FULL-scaled one and a FIT-scaled one, with a blur filter between them. Each copy gets
 * zoom and crossfade animations whose timing depends on whether neighbouring items are images or
 * videos. After the item groups come a frame-sequence title background and a per-character text
 * overlay in which glyphs slide in and later fade out in reverse order. buildFilters is the entry
 * point and must rescale the static title size before the title and text layers read it.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeRenderer;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BlurGroupFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortTheme2Renderer extends ShortThemeRenderer {
    public ShortTheme2Renderer(int effectId, ThemeModel themeModel) {
        super(effectId, themeModel);
    }

    /**
     * Static and mutable. buildFilters overwrites titleWidth and titleHeight with canvas-scaled
     * values on every build, so all instances see the latest size. canvasWidth2 and maxTextLength
     * stay in the unscaled units that createTextGroup compares against.
     */
    public static int titleWidth = 685;
    public static int titleHeight = 230;
    public static int canvasWidth2 = 685;
    public static int maxTextLength = 320;

    /**
     * Item 0 has no entrance, only an exit zoom from 1.0 to 1.5 on the strong ease curve plus a
     * 120 ms fade-out centred 500 ms into the zoom. mainScreen picks FULL scaling for one copy and
     * FIT for the other.
     */
    private GLImageView createFirstItemAnimation(boolean mainScreen) {
        final long startTime = ClipTimings.sumTrimDurationBefore(getEditInfos(), 0);
        GPUImageScaleType scaleType = mainScreen ? GPUImageScaleType.FULL : GPUImageScaleType.FIT;
        GLImageView glImageView = generateFrameGlImageView(0, scaleType);
        if (getEditInfos().get(0).isImage()) {
            // When item 1 is a video, the exit runs from startTime to startTime + 1000 and the
            // view's end is extended to cover it. Otherwise it runs in the second before
            // startTime.
            if (isNextItemHidden(0)) {
                glImageView.setEndTime(startTime + 1000);
                Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(1.0f, 1.5f).setTextureCrop(true).fillBoth().setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).setTimeRange(startTime, startTime + 1000);
                scaleAnim.applyTo(glImageView);

                Animation2 alphaAnim = Animation2.createFloatAnimation().setValues(1.0f, 0.0f).setTimeRange(startTime + 440, startTime + 560).fillBoth();
                alphaAnim.applyTo(glImageView);
            } else {
                Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(1.0f, 1.5f).setTextureCrop(true).fillBoth().setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).setTimeRange(startTime - 1000, startTime);
                scaleAnim.applyTo(glImageView);

                Animation2 alphaAnim = Animation2.createFloatAnimation().setValues(1.0f, 0.0f).setTimeRange(startTime - 560, startTime - 440).fillBoth();
                alphaAnim.applyTo(glImageView);
            }
        } else if (!isNextItemHidden(0)) {
            Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(1.0f, 1.5f).setTextureCrop(true).fillBoth().setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).setTimeRange(startTime - 1000, startTime);
            scaleAnim.applyTo(glImageView);

            Animation2 alphaAnim = Animation2.createFloatAnimation().setValues(1.0f, 0.0f).setTimeRange(startTime - 560, startTime - 440).fillBoth();
            alphaAnim.applyTo(glImageView);
        }

        return glImageView;
    }

    /**
     * Entrance and exit animations for items after the first. inDirection true zooms 1.0 to 1.5 on
     * entry and back on exit; false does the reverse.
     */
    private GLImageView createItemAnimation(int index, boolean inDirection, boolean mainScreen) {
        final long endTime = ClipTimings.sumTrimDurationInclusive(getEditInfos(), index);
        final long startTime = ClipTimings.sumTrimDurationBefore(getEditInfos(), index);
        final boolean isImage = getEditInfos().get(index).isImage();
        GPUImageScaleType scaleType = mainScreen ? GPUImageScaleType.FULL : GPUImageScaleType.FIT;

        GLImageView imageView = generateFrameGlImageView(index, scaleType);
        // The view starts at endTime - 1000, the start of the image entrance window, even though
        // video entrances run after endTime.
        imageView.setStartTime(endTime - 1000);
        float start = inDirection ? 1.0f : 1.5f;
        float end = inDirection ? 1.5f : 1.0f;
        // Image entrance: a zoom over the second before endTime, with a fade-in from endTime - 560
        // to endTime - 440, i.e. 120 ms centred on the zoom's midpoint.
        if (isImage) {

            Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(start, end).setTextureCrop(true).fillBoth().setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).setTimeRange(endTime - 1000, endTime);
            scaleAnim.applyTo(imageView);

            Animation2 alphaAnim = Animation2.createFloatAnimation().setValues(0.0f, 1.0f).setTimeRange(endTime - 560, endTime - 440).fillBoth();
            alphaAnim.applyTo(imageView);
        } else {
            // Video entrance depends on the neighbours. After an image it zooms and fades in
            // during endTime to endTime + 1000. After a video it only zooms, and only if the next
            // item is not a video. Between two videos it gets no entrance.
            if (!isPreviousItemHidden(index)) {
                Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(start, end).setTextureCrop(true).fillBoth().setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).setTimeRange(endTime, endTime + 1000);
                scaleAnim.applyTo(imageView);

                Animation2 alphaAnim = Animation2.createFloatAnimation().setValues(0.0f, 1.0f).setTimeRange(endTime + 440, endTime + 560).fillBoth();
                alphaAnim.applyTo(imageView);
            } else if (!isNextItemHidden(index)) {
                Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(start, end).setTextureCrop(true).setTimeRange(endTime, endTime + 1000).setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).fillBoth();
                scaleAnim.applyTo(imageView);
            }
        }

        // The exit reverses the entrance zoom with fillAfter. For an image followed by a video,
        // the window moves after startTime and the view's end is pushed to startTime + 1000.
        if (isImage) {
            if (isNextItemHidden(index)) {
                imageView.setEndTime(startTime + 1000);
                Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(end, start).setTextureCrop(true).fillAfter().setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).setTimeRange(startTime, startTime + 1000);
                scaleAnim.applyTo(imageView);

                Animation2 alphaAnim = Animation2.createFloatAnimation().setValues(1.0f, 0.0f).setTimeRange(startTime + 440, startTime + 560).fillBoth();
                alphaAnim.applyTo(imageView);
            } else {
                Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(end, start).setTextureCrop(true).fillAfter().setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).setTimeRange(startTime - 1000, startTime);
                scaleAnim.applyTo(imageView);

                Animation2 alphaAnim = Animation2.createFloatAnimation().setValues(1.0f, 0.0f).setTimeRange(startTime - 560, startTime - 440).fillBoth();
                alphaAnim.applyTo(imageView);
            }
        } else {
            // A video exits only when the next item is an image or absent.
            if (!isNextItemHidden(index)) {
                Animation2 scaleAnim = Animation2.createScaleAnimation().setScale(end, start).setTextureCrop(true).fillAfter().setInterpolator(PathInterpolatorCompat.create(0.88f, 0.00f, 0.00f, 1.00f)).setTimeRange(startTime - 1000, startTime);
                scaleAnim.applyTo(imageView);

                Animation2 alphaAnim = Animation2.createFloatAnimation().setValues(1.0f, 0.0f).fillBoth().setTimeRange(startTime - 560, startTime - 440);
                alphaAnim.applyTo(imageView);
            }
        }
        return imageView;
    }

    /**
     * Both frame sequences are sized to the current titleWidth by titleHeight and centred
     * horizontally. Their vertical centre is 23.4% of output height plus half the title height:
     * with height 1920 and titleHeight 230, that is 449.28 + 115 = 564.28.
     */
    private BaseFilter createTitleLayer() {
        int renderWidth = titleWidth;
        int renderHeight = titleHeight;
        // 200 * 33 = 6600.
        final long totalDuration = 200L * 33L;
        List<GLImageView> images = LayoutUtils.createLoopTailClips(getThemeId(), renderWidth, renderHeight, "title_bg_000", 0, 43, 40, GPUImageScaleType.FIT, Gravity.CENTER, 0, 0, 0, totalDuration, true);

        List<GLImageView> images2 = FrameListBuilder.buildSequentialFrames(getThemeId(), renderWidth, renderHeight, "title_bg2_000", 66, 24, 40, GPUImageScaleType.FIT, totalDuration, false, true);

        float topHeight = getOutputHeight() * 0.234f;
        LayoutUtils.setSizeAll(images, renderWidth, renderHeight);
        LayoutUtils.setSizeAll(images2, renderWidth, renderHeight);

        LayoutUtils.centerAll(images, canvasWidth / 2f, topHeight + titleHeight / 2f);
        LayoutUtils.centerAll(images2, canvasWidth / 2f, topHeight + titleHeight / 2f);

        FrameAnimationFilter animationFilter = FrameAnimationFilter.create();
        animationFilter.setPreGenerate(true);
        animationFilter.addItems(images);
        animationFilter.addItems(images2);

        return animationFilter;
    }

    @Override
    protected void buildFilters(List<BaseFilter> filters, List<BaseFilter> textFilter) {
        // Must run before createTitleLayer and createTextGroup, which read these static fields.
        titleWidth = (int) scaleToCanvas(685);
        titleHeight = (int) scaleToCanvas(230);
        // Items are processed from last to first, so item 0's group is the last item group
        // appended, just before the title layer and text filters.
        for (int i = getEditInfos().size() - 1; i >= 0; --i) {
            final boolean isImage = getEditInfos().get(i).isImage();
            final GLImageView inScreen;
            final GLImageView dropScreen;
            if (i == 0) {
                inScreen = createFirstItemAnimation(true);
                dropScreen = createFirstItemAnimation(false);
            } else {
                // After the negation, odd indices get true, so item 1 zooms 1.0 to 1.5 and item 2
                // zooms 1.5 to 1.0, alternating along the list.
                boolean inDirection = i % 2 == 0;

                inScreen = createItemAnimation(i, !inDirection, true);
                dropScreen = createItemAnimation(i, !inDirection, false);
            }
            // Each group holds the FULL copy, then the blur, then the FIT copy. Images use
            // DefaultFilterGroup and videos ExternalOesAlphaFilter for the two copies.
            BlurGroupFilter blurGroupFilter = new BlurGroupFilter();
            FilterGroup filterGroup = new FilterGroup();
            if (isImage) {
                DefaultFilterGroup filter1 = new DefaultFilterGroup();
                DefaultFilterGroup filter2 = new DefaultFilterGroup();
                filter1.addItem(inScreen);
                filter2.addItem(dropScreen);

                filterGroup.addFilter(filter1);
                filterGroup.addFilter(blurGroupFilter);
                filterGroup.addFilter(filter2);

            } else {
                ExternalOesAlphaFilter filter1 = new ExternalOesAlphaFilter();
                ExternalOesAlphaFilter filter2 = new ExternalOesAlphaFilter();

                filter1.addItem(inScreen);
                filter2.addItem(dropScreen);

                filterGroup.addFilter(filter1);
                filterGroup.addFilter(blurGroupFilter);
                filterGroup.addFilter(filter2);
            }

            // Blur ranges: item 0 runs from its start to 440 before its end. A video followed by a
            // video runs from 560 before its start to its end. Every other item runs from 560
            // before its start to 440 before its end.
            if (i == 0) {
                blurGroupFilter.addTimeRange(inScreen.getStartTime(), inScreen.getEndTime() - 440);
            } else if (!isImage && isNextItemHidden(i)) {
                blurGroupFilter.addTimeRange(inScreen.getStartTime() - 560, inScreen.getEndTime());
            } else {
                blurGroupFilter.addTimeRange(inScreen.getStartTime() - 560, inScreen.getEndTime() - 440);
            }

            filters.add(filterGroup);
        }

        filters.add(createTitleLayer());
        // Adds the text group to textFilter, which is then appended after the title layer.
        onFilterListChanged(textFilter);
        filters.addAll(textFilter);
    }

    // 下一项存在且为视频时返回true
    private boolean isNextItemHidden(int i) {
        // A missing next item gives false, so the last item is treated like one followed by an
        // image.
        int nextIndex = i + 1;
        if (ListUtils.isValidIndex(getEditInfos(), nextIndex)) {
            EditMediaItem item = getEditInfos().get(nextIndex);
            return !item.isImage();
        }

        return false;
    }

    // 上一项存在且为视频时返回true
    private boolean isPreviousItemHidden(int i) {
        int previousIndex = i - 1;
        if (ListUtils.isValidIndex(getEditInfos(), previousIndex)) {
            EditMediaItem item = getEditInfos().get(previousIndex);
            return !item.isImage();
        }

        return false;
    }

    /**
     * Appends rather than replaces, so each call adds one more text group.
     */
    @Override
    protected void onFilterListChanged(List<BaseFilter> filters) {
        BaseFilter textGroup = createTextGroup();
        filters.add(textGroup);

    }

    /**
     * One overlay item per character of the first text config, laid edge to edge and centred
     * horizontally. With no bitmaps it returns an empty AnimatedRectFilter, which also keeps the
     * division by the bitmap count below from seeing zero.
     */
    private BaseFilter createTextGroup() {
        TextEditConfig textEditConfig = textList.get(0);
        List<Bitmap> bitmaps = renderCharBitmaps(textEditConfig);
        OverlayFilter overlayFilter = new AnimatedRectFilter();
        if (bitmaps == null || bitmaps.isEmpty()) {
            return overlayFilter;
        }

        float topHeight = getOutputHeight() * 0.234f;
        // The centre is topHeight plus half of the smaller of titleHeight and 320. top uses
        // integer division of the first glyph's unscaled height.
        float center = Math.min(titleHeight, maxTextLength) / 2f + topHeight;
        float top = center - bitmaps.get(0).getHeight() / 2;

        int renderW = 0;
        for (Bitmap bitmap : bitmaps) {
            renderW += bitmap.getWidth();
        }

        // Rows wider than 685 - 160 = 525 are shrunk to scaleToCanvas(525); narrower rows are
        // scaled to scaleToCanvas of their own width. Each bitmap is scaled uniformly by w /
        // renderW, and renderW becomes w.
        if (renderW > canvasWidth2 - 160) {
            int w = (int) scaleToCanvas(canvasWidth2 - 160);
            float xScale = w * 1.0f / renderW;
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap scaleBitmap = bitmaps.get(i);
                scaleBitmap = scaleBitmap(scaleBitmap, xScale);
                bitmaps.set(i, scaleBitmap);
            }
            renderW = w;
        } else {
            int w = (int) scaleToCanvas(renderW);
            float xScale = w * 1.0f / renderW;
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap scaleBitmap = bitmaps.get(i);
                scaleBitmap = scaleBitmap(scaleBitmap, xScale);
                bitmaps.set(i, scaleBitmap);
            }
            renderW = w;
        }

        // leftStartX centres the row. gap is each glyph's slide distance: renderW 400 with 10
        // glyphs gives (665 - 142.5) / 10 = 52.25.
        final int leftStartX = (getOutputWidth() - renderW) / 2;
        float gap = 1f * (canvasWidth2 - 20 - (canvasWidth2 - renderW) / 2f) / bitmaps.size();
        int xOffset = 0;

        setTextRect(textEditConfig, new RectF((leftStartX), top, leftStartX + renderW, top + bitmaps.get(0).getHeight() + 5));

        // The 320 ms fade budget is split by integer division, so 10 glyphs get 32 ms each and
        // more than 320 glyphs get 0.
        final long totalTimeMs = 320L;
        final int perDuration = (int) (totalTimeMs / bitmaps.size());
        long endCurrentTime = 6920;

        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap scaleBitmap = bitmaps.get(i);

            GLImageView glImageView = new GLImageView();
            glImageView.setWidth(scaleBitmap.getWidth());
            glImageView.setHeight(scaleBitmap.getHeight());

            final int startTimeOffset = 100;
            final int perOffsetDuration = 100;
            // Glyph i appears at 700 + 100 * i and slides left by gap over 100. All glyphs stay
            // until 7000.
            long startTime = startTimeOffset + i * perOffsetDuration + 600L;
            glImageView.setStartTime(startTime);
            glImageView.setEndTime(7000);
            glImageView.setBitmap(scaleBitmap);
            float textY = center - (glImageView.getHeight() / 2F);
            glImageView.setPosY(textY);
            float textX = leftStartX + xOffset;
            glImageView.setPosX(textX);

            TranslateAnimation2 translateAnimation2 = Animation2.createTranslateAnimation();
            translateAnimation2.setFromX(textX + gap);
            translateAnimation2.setToX(textX);
            translateAnimation2.setStartTime(startTime);
            translateAnimation2.setDuration(100);
            translateAnimation2.setFromY(textY);
            translateAnimation2.setToY(textY);

            glImageView.addAnimation(translateAnimation2);

            FloatAnimation valueAnimation2 = Animation2.createFloatAnimation();
            valueAnimation2.setValues(1.0f, 0.0f);

            // Fades run backwards from 6920. With 10 glyphs, glyph 0 fades during 6888 to 6920 and
            // glyph 1 during 6856 to 6888, so the last glyph fades first.
            valueAnimation2.setTimeRange(endCurrentTime - perDuration, endCurrentTime);
            endCurrentTime -= perDuration;
            valueAnimation2.fillBoth();

            valueAnimation2.applyTo(glImageView);
            overlayFilter.addItem(glImageView);

            // Advances by the scaled width, so glyphs touch with no extra spacing.
            xOffset += bitmaps.get(i).getWidth();
        }

        return overlayFilter;
    }

    /**
     * Draws each char into its own ARGB_8888 bitmap with one reused TextView measured
     * unconstrained and with font padding off. A null text is replaced by a space in the config
     * itself; an empty text gives an empty list.
     */
    protected List<Bitmap> renderCharBitmaps(TextEditConfig textEditConfig) {
        List<Bitmap> bitmaps = new ArrayList<>();
        TextView textView = new TextView(WowApplication.getApp());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Typeface typeface = ShortThemeManager.getInstance().loadTypeface(getThemeId(), textEditConfig.getFontName(), textEditConfig.getTextBean());
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textEditConfig.getTextSize());
        textView.setTextColor(textEditConfig.getTextColor());
        textView.setIncludeFontPadding(false);

        if (textEditConfig.getText() == null) {
            textEditConfig.setText(" ");
        }
        String text = textEditConfig.getText();
        for (int i = 0, size = textEditConfig.getText().length(); i < size; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                c = ' ';
            }
            String s = String.valueOf(c);
            textView.setText(s);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            textView.draw(canvas);

            bitmaps.add(bitmap);
        }

        return bitmaps;
    }

    /**
     * Scales by ratio on both axes with filtering enabled.
     */
    public Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
